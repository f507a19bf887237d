/*
 * Stand-in for the Google Maps renderer (not served; it needs the device's Play services). It
 * draws nothing: it keeps the markers it is given, where the camera points and the info-window
 * listener, so that the map screens run and can be checked.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();

	private OnInfoWindowClickListener mInfoWindowClickListener;

	private LatLng mCameraTarget;

	private float mCameraZoom;

	private LatLngBounds mCameraBounds;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			mCameraTarget = update.target;
		}
		if (update.zoom != null) {
			mCameraZoom = update.zoom;
		}
		// Bounds only recentre the camera in this stub and leave the zoom as it was, unlike the
		// Maps renderer, which also zooms so the bounds fit.
		if (update.bounds != null) {
			mCameraBounds = update.bounds;
			mCameraTarget = update.bounds.getCenter();
		}
	}

	public void animateCamera(CameraUpdate update) {
		// The move is instant here, unlike the real map, which animates it over time.
		moveCamera(update);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** What a tap on the marker's info window does. **/
	public void clickInfoWindow(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	public float getCameraZoom() {
		return mCameraZoom;
	}

	public LatLngBounds getCameraBounds() {
		return mCameraBounds;
	}
}
