/*
 * Stand-in for the Google Maps CameraUpdate (not served): a move of the camera to a point, to a
 * zoom or onto bounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLng target;

	final Float zoom;

	final LatLngBounds bounds;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
