/*
 * Wraps the single place of a detail answer; getPlace returns null when the answer has none.
 */
package com.talvovex.travel.places.domain.response;

import com.talvovex.travel.places.domain.Place;

/**
 * Answer of place.json: one place with its content and images.
 */
public class PlaceResponseModel extends BaseResponseModel {

	private Place place;

	public Place getPlace() {
		return place;
	}
}
