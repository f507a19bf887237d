/*
 * Stand-in for Google Maps' SupportMapFragment (not served; it needs the device's Play services):
 * a fragment with a plain view and a stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		return view;
	}

	/**
	 * This stub never gives null, unlike the real getMap, which can give null before the
	 * fragment's view exists.
	 */
	public final GoogleMap getMap() {
		return mMap;
	}
}
