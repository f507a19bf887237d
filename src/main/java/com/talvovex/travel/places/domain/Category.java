/*
 * A plain value with no setters, so its fields are set only by reflection, as Gson does when it
 * reads a Place.
 */
package com.talvovex.travel.places.domain;

import java.io.Serializable;

/**
 * Category of places. Its id is sent as the category parameter of place requests.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
