/*
 * Drives the map section of the running app: markers for the places that have coordinates,
 * narrowing them by search and category, and opening a place from a marker's info window. It also
 * covers what happens when Play services are missing or when replies come after leaving. Section 1
 * is the map fragment and section 2 the recent list, as the casts show. The menu built once for
 * the map fragment keeps driving it, even while a detail screen opened from the map is on top.
 */
package com.talvovex.travel.places.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talvovex.travel.places.AppTestSupport;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.activities.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacesOnMapTest {

	@Test
	public void mapShowsMatchingPlacesAndOpensTheClickedOne() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		PlacesOnMapFragment fragment = (PlacesOnMapFragment) AppTestSupport.selectSection(main, 1);
		GoogleMap map = fragment.getMap();
		// Three of the 25 places have no coordinates.
		AppTestSupport.waitFor(() -> map.getMarkers().size() == 22);
		assertEquals(43.6869, map.getCameraBounds().southwest.latitude, 0);
		assertEquals(7.2889, map.getCameraBounds().northeast.longitude, 0);

		MenuBuilder menu = AppTestSupport.optionsMenu(main, fragment);
		// Item 2 holds the search view, as in the list. A submitted query cuts the markers to
		// five, and emptying it restores all 22.
		SearchView search = (SearchView) menu.findItem(2).getActionView();
		search.setQuery("museum", true);
		AppTestSupport.waitFor(() -> map.getMarkers().size() == 5);
		search.setQuery("", false);
		AppTestSupport.waitFor(() -> map.getMarkers().size() == 22);

		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		menu.performIdentifierAction(1, 0);
		AlertDialog categories = AppTestSupport.nextAlertDialog(loading);
		// Category item 3 leaves five markers and puts its name in the activity title.
		shadowOf(categories).clickOnItem(3);
		AppTestSupport.waitFor(() -> map.getMarkers().size() == 5);
		assertEquals("Parks and gardens", main.getTitle());

		// The marker is found by title because marker order is not checked; if no title matches,
		// castleHill stays null.
		Marker castleHill = null;
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle().equals("Castle Hill")) {
				castleHill = marker;
			}
		}
		// Clicking the info window opens that place's detail, and the location action is hidden
		// there.
		map.clickInfoWindow(castleHill);
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlaceDetailFragment);
		PlaceDetailFragment detail = (PlaceDetailFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("Castle Hill", detail.place.getTitle());
		assertFalse(AppTestSupport.optionsMenu(main, detail).findItem(R.id.menu_item_location_action_bar).isVisible());

		// The map's menu is still used while the detail is on top, and item 0 brings all 22
		// markers back.
		menu.performIdentifierAction(1, 0);
		shadowOf(AppTestSupport.nextAlertDialog(categories)).clickOnItem(0);
		AppTestSupport.waitFor(() -> map.getMarkers().size() == 22);
	}

	/** A device without usable Play services. **/
	@Implements(GooglePlayServicesUtil.class)
	public static class ShadowNoPlayServices {
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context) {
			return 1;
		}
	}

	@Test
	@Config(shadows = ShadowNoPlayServices.class)
	public void withoutPlayServicesASearchLeavesTheMissingMapAlone() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		PlacesOnMapFragment fragment = (PlacesOnMapFragment) AppTestSupport.selectSection(main, 1);
		// Opening the map section shows a dialog instead of a working map.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		PausedExecutorService requests = AppTestSupport.holdRequests();
		((SearchView) AppTestSupport.optionsMenu(main, fragment).findItem(2).getActionView()).setQuery("museum", true);
		// The search reply is released after the query is submitted. The title still reads all
		// categories afterwards, and nothing may throw along the way.
		requests.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.all_categories), main.getTitle());
	}

	@Test
	public void repliesThatComeAfterLeavingTheMapAreDropped() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		PlacesOnMapFragment fragment = (PlacesOnMapFragment) AppTestSupport.selectSection(main, 1);
		// Markers must be up before requests are held, so that the marker clicked below exists.
		AppTestSupport.waitFor(() -> !fragment.getMap().getMarkers().isEmpty());

		// The categories and a clicked place are on their way when the user leaves.
		AppTestSupport.newWebService();
		// The category request and the clicked place's request are held until section 2 is shown;
		// once released, neither may replace the recent places screen.
		PausedExecutorService requests = AppTestSupport.holdRequests();
		AppTestSupport.optionsMenu(main, fragment).performIdentifierAction(1, 0);
		fragment.getMap().clickInfoWindow(fragment.getMap().getMarkers().get(0));
		AppTestSupport.selectSection(main, 2);
		requests.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RecentPlacesFragment);
	}
}
