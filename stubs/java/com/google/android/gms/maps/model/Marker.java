/*
 * Stand-in for the Google Maps Marker (not served): a titled point on the stand-in map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng mPosition;

	private final String mTitle;

	public Marker(LatLng position, String title) {
		mPosition = position;
		mTitle = title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
