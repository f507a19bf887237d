/*
 * A read-only pair of picture URLs with no setters, so it gets values only from reflection-based
 * reading, as Gson does for Place.
 */
package com.talvovex.travel.places.domain;

import java.io.Serializable;

/**
 * One picture of a place: a middle-size URL for the detail page and a full-size one for the
 * full-screen gallery.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private String middleUrl;

	private String fullUrl;

	public String getMiddleUrl() {
		return middleUrl;
	}

	public String getFullUrl() {
		return fullUrl;
	}
}
