package com.talvovex.travel.places;

/**
 * Definitions of global settings for application.
 */
public class GlobalDefinitions {
	/** Directory name of cache. **/
	public static final String IMAGE_CACHE_DIR = "travelplaces_cache";
}
