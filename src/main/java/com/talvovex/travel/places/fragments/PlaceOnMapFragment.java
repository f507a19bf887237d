/*
 * Shows a single place on a map. Once the activity is created, initialization logs an analytics
 * event named after the class, applies the font and takes the map. When a place argument is
 * present, it adds one marker titled with the place, moves the camera there and animates a zoom to
 * level 15. The options menu is then emptied.
 */
package com.talvovex.travel.places.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockMapFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;

import java.util.Locale;

@EFragment
public class PlaceOnMapFragment extends SherlockMapFragment {
    protected GoogleMap mapView;
    /**
     * Filled from the fragment arguments by AndroidAnnotations; if none was given it stays null
     * and the map shows no marker.
     */
    @FragmentArg
    protected Place place;

    protected void initialization() {
        FlurryAgent.logEvent(getClass().getName());
        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {
            FontsService.instance().applyFontsRecursive(getView(), FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
        }
        mapView = getMap();
        if (place != null) {
            showPlaceOnMap(place);
            // The move is instant and the zoom then animates from the new centre, so the view
            // settles on the place at level 15.
            mapView.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(place.getLatitude(), place.getLongitude())));
            mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    private void showPlaceOnMap(Place place) {
        LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
        mapView.addMarker(new MarkerOptions()
                        .position(position)
                        .title(place.getTitle())
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialization();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the passed menu also removes items added before this call, so this screen shows
        // no menu items.
        menu.clear();
    }


}
