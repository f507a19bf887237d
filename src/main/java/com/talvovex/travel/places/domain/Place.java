/*
 * Holds one place as the backend describes it, with nested Category and Image values. All three
 * classes are Serializable with serialVersionUID 1, so a whole place, nested values included, can
 * be serialized. Fields missing from an answer keep Java defaults: null, or 0 for numbers.
 */
package com.talvovex.travel.places.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A place of the guide, filled by Gson from the backend. Places in list answers carry no content
 * and no images; place.json gives them whole.
 */
public class Place implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private String title;

	private String shortDescription;

	/** HTML description. **/
	private String content;

	private Category category;

	private String thumbUrl;

	private String pictureUrl;

	private List<Image> images;

	private double latitude;

	private double longitude;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getContent() {
		return content;
	}

	public Category getCategory() {
		return category;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public List<Image> getImages() {
		return images;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Coordinates the backend leaves out arrive as 0, 0. Those, and values outside the ranges of
	 * latitude and longitude, can't be shown on the map.
	 */
	public boolean hasValidCoordinates() {
		// Example: 43.7, 7.26 passes; 0, 7.26 also passes, because only the pair of zeros is
		// rejected. A latitude of 91 fails the first range check and a longitude of -181 fails the
		// second. NaN fails both range checks, since every comparison with NaN is false.
		return !(latitude == 0 && longitude == 0) && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
	}
}
