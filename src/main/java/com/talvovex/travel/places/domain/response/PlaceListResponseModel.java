/*
 * One page of places together with its page number and the total page count; fields missing from
 * an answer stay null or 0.
 */
package com.talvovex.travel.places.domain.response;

import com.talvovex.travel.places.domain.Place;

import java.util.List;

/**
 * Answer of places.json (one page) and map.json (all matching places).
 */
public class PlaceListResponseModel extends BaseResponseModel {

	private List<Place> places;

	private int page;

	private int totalPages;

	public List<Place> getPlaces() {
		return places;
	}

	public int getPage() {
		return page;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
