/*
 * Shared string constants: an analytics key, two site addresses, a language code, a server base
 * address ending in a slash, and four relative endpoint names with no leading slash, so joining
 * the base and a name gives a full path.
 */
package com.talvovex.travel.places;

public class Definitions {
	/** Flurry API KEY **/
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/** Official tourism site link **/
	public static final String URL_SITE = "http://www.tourism-site.example/new/";


    /** Developer site link **/
	public static final String URL_IW = "http://developer-site.example/";

	/** Russian code **/
	public static final String RUSSIAN_CODE = "ru";

    /** Url Information **/
	public static final String SERVER_URL = "http://api.places-server.example/api/";

	public static final String SERVER_API_PLACES = "places.json";

	public static final String SERVER_API_CATEGORIES = "categories.json";

	public static final String SERVER_API_MAP = "map.json";

	public static final String SERVER_API_PLACE = "place.json";
}
