/*
 * Shows on a map either one place passed as an argument or every place that matches the current
 * search text and category. initialization first checks for Google Play services. If they are
 * present, it sets up the map, the info-window listener, the place list and a lookup from marker
 * to place. refreshPlaces fetches the matching places in one request, keeps those with valid
 * coordinates, redraws the markers and fits the camera around them. Tapping a marker's info window
 * fetches that place in full and opens its detail fragment over the map.
 */
package com.talvovex.travel.places.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockMapFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.domain.Category;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.domain.response.CategoryListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceResponseModel;
import com.talvovex.travel.places.network.ResponseReceiver;
import com.talvovex.travel.places.network.WebService;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@EFragment
public class PlacesOnMapFragment extends SherlockMapFragment implements GoogleMap.OnInfoWindowClickListener {
    /**
     * Static, so the chosen category is kept across instances of this class; it is separate from
     * the list fragment's category.
     */
    private static Category currentCategory;
    @FragmentArg
    protected Place place;
    protected List<Place> places;
    protected GoogleMap mapView;
    /**
     * An instance field, unlike the category, so each new instance starts with an empty search.
     */
    private String currentSearchString;
    /**
     * showPlaceOnMap fills this lookup, and onInfoWindowClick uses it to get from a tapped marker
     * back to its place; it is emptied before each redraw.
     */
    private Map<Marker, Place> markerPlacesMap;


    protected void initialization() {
        FlurryAgent.logEvent(getClass().getName());
        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {
            FontsService.instance().applyFontsRecursive(getView(), FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
        }
        // Set to empty before any request so the search argument is never null.
        if (currentSearchString == null) {
            currentSearchString = "";
        }
        // Without Google Play services the map can't be used. In that case an error dialog is
        // shown with request code 1, and mapView, places and the marker lookup are never created,
        // so refreshPlaces then sends nothing.
        int gsAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (gsAvailableCode == ConnectionResult.SUCCESS) {
            mapView = getMap();
            // Info-window taps are handled by this fragment itself, in onInfoWindowClick.
            mapView.setOnInfoWindowClickListener(this);
            places = new ArrayList<Place>();
            markerPlacesMap = new HashMap<Marker, Place>();
            // With a place argument only that place is shown and nothing is requested; otherwise
            // all places that match the filters are loaded.
            if (place != null) {
                showPlaceOnMap(place);
                mapView.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(place.getLatitude(), place.getLongitude())));
                mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
            } else {
                refreshPlaces();
            }
            refreshCategoryTitle();
        } else {
            GooglePlayServicesUtil.getErrorDialog(gsAvailableCode, getActivity(), 1).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialization();
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        final SearchView searchView = new SearchView(((SherlockFragmentActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                currentSearchString = query;
                applyFilter();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // only a cleared query resets the filter while typing
                if (newText.equals("")) {
                    currentSearchString = newText;
                    applyFilter();
                    return true;
                }
                // Other text is left to the SearchView, so only a submit or clearing the field
                // reloads the map.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the last query back without submitting it.
                searchView.setQuery(currentSearchString, false);
            }
        });

        // As in the list fragment, the filter item has id and order 1 and search has 2.
        menu.add(Menu.NONE, 2, 2, R.string.menu_search).setIcon(R.drawable.abs__ic_search)
                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW |
                        MenuItem.SHOW_AS_ACTION_IF_ROOM
                );

        menu.add(Menu.NONE, 1, 1, R.string.menu_search).setIcon(R.drawable.filter)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Categories are fetched again each time the filter is tapped.
                        WebService.getInstance().requestCategories(new ResponseReceiver<CategoryListResponseModel>() {
                            @Override
                            public void onSuccess(CategoryListResponseModel response) {
                                // A reply that comes after the map has left its activity is dropped.
                                if (getActivity() == null) return;
                                final List<Category> categories = response.getCategoryList();

                                final List<String> stringCategories = new ArrayList<String>();
                                // Row 0 is the all-categories label, so rows are one ahead of
                                // categories; choosing row 2 picks categories.get(1).
                                stringCategories.add(getString(R.string.all_categories));
                                for (Category c : categories) {
                                    stringCategories.add(c.getTitle());
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.choose_category);

                                final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                                        android.R.layout.select_dialog_item, android.R.id.text1, stringCategories.toArray(new String[stringCategories.size()])) {
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        // The traditional Arabic typeface is used unless the
                                        // locale language equals Definitions.RUSSIAN_CODE.
                                        if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE)) {
                                            TextView textViewItem = (TextView) view.findViewById(android.R.id.text1);
                                            textViewItem.setTypeface(FontsService.instance().getTraditionalArabicFont());
                                        }

                                        return view;
                                    }
                                };

                                builder.setAdapter(adapter, new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                // item 0 is the "all categories" entry
                                                if (item == 0) setCurrentCategory(null);
                                                else setCurrentCategory(categories.get(item - 1));
                                                applyFilter();
                                            }
                                        }
                                );
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Each marker is recorded with its place so that a tap on its info window can be traced back.
     */
    private void showPlaceOnMap(Place place) {
        LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
        Marker marker = mapView.addMarker(new MarkerOptions()
                        .position(position)
                        .title(place.getTitle())
        );
        markerPlacesMap.put(marker, place);
    }

    private void showPlacesOnMap() {
        // All markers are removed before the redraw so the map matches places, whose entries
        // onSuccess has just replaced.
        mapView.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Place place : places) {
            showPlaceOnMap(place);
            builder.include(new LatLng(place.getLatitude(), place.getLongitude()));
        }
        // Building bounds from no points throws, so the camera moves only when at least one place
        // was drawn; with a single place the bounds shrink to that point.
        if (places.size() > 0) {
            // 100 is the padding in pixels kept between the bounds and the edges of the map.
            mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    private void setCurrentCategory(Category category) {
        currentCategory = category;
    }

    /**
     * A filter change fetches the whole matching set again in one request; the map has no paging.
     */
    private void applyFilter() {
        refreshCategoryTitle();
        refreshPlaces();
    }

    private void refreshCategoryTitle() {
        if (currentCategory == null) {
            getActivity().setTitle(R.string.all_categories);
        } else {
            getActivity().setTitle(currentCategory.getTitle());
        }
    }

    public void refreshPlaces() {
        // places and markerPlacesMap are created together with mapView, so returning here keeps
        // the reply handler from using them while they are unset.
        if (mapView == null) return;
        ResponseReceiver<PlaceListResponseModel> receiver = new ResponseReceiver<PlaceListResponseModel>() {
            @Override
            public void onSuccess(final PlaceListResponseModel response) {
                // The list and the marker lookup are emptied first, then refilled only with places
                // whose coordinates are valid, so invalid ones get neither a marker nor a share of
                // the camera bounds.
                places.clear();
                markerPlacesMap.clear();
                for (Place place : response.getPlaces()) {
                    if (place.hasValidCoordinates()) places.add(place);
                }
                showPlacesOnMap();
            }
        };
        // Category id 0 is sent when no category is chosen.
        WebService.getInstance().requestMap(receiver, null, currentCategory != null ? currentCategory.getId() : 0,
                currentSearchString, 1L);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A marker that is not in the lookup gives null, and the tap is then ignored.
        Place place = markerPlacesMap.get(marker);
        if (place != null) { //to be sure
            ResponseReceiver<PlaceResponseModel> receiver = new ResponseReceiver<PlaceResponseModel>() {
                @Override
                public void onSuccess(final PlaceResponseModel response) {
                    if (getActivity() == null) return;
                    // The full place is fetched by id, then the detail fragment is built with that
                    // place and with ableToBeShownOnMap set to false.
                    Fragment placeDetailFragment = PlaceDetailFragment_.builder().place(response.getPlace()).ableToBeShownOnMap(false).build();
                    // Adding the detail over android.R.id.content with a back-stack entry keeps
                    // the map underneath, so Back removes the detail and returns to the map.
                    getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, placeDetailFragment).addToBackStack(null).commit();

                }
            };
            WebService.getInstance().requestPlace(receiver, place.getId());
        }
    }

}
