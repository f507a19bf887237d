/*
 * Checks the recent places section: places stored through RecentStorageHelper show newest first, a
 * tapped one opens its detail, and the clear action empties both the list and the storage. place
 * builds the minimal Place used here and in PlacesAdapterTest.
 */
package com.talvovex.travel.places.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.Gson;
import com.talvovex.travel.places.AppTestSupport;
import com.talvovex.travel.places.activities.MainFragmentActivity;
import com.talvovex.travel.places.database.RecentStorageHelper;
import com.talvovex.travel.places.domain.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecentPlacesTest {

	static Place place(long id, String title) {
		// Parsing JSON fills the Place the way a parsed reply would. The title is pasted in
		// unescaped, so it must hold no quote or backslash. Every place gets category 1, Museums,
		// and no content.
		return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title + "\",\"category\":{\"id\":1,\"title\":\"Museums\"}}", Place.class);
	}

	@Test
	public void recentPlacesNewestFirstOpenAndClear() throws Exception {
		// Stored oldest first, shown newest first.
		RecentStorageHelper.addPlaceToRecent(place(4, "Castle Hill"));
		RecentStorageHelper.addPlaceToRecent(place(1, "Harbour Museum"));
		MainFragmentActivity main = AppTestSupport.launchApp();
		RecentPlacesFragment recent = (RecentPlacesFragment) AppTestSupport.selectSection(main, 2);
		assertEquals(2, recent.placesAdapter.getCount());
		assertEquals("Harbour Museum", recent.places.get(0).getTitle());
		assertEquals("Castle Hill", recent.places.get(1).getTitle());

		AppTestSupport.tap(recent.placesAdapter.getView(1, null, recent.listView.getRefreshableView()));
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlaceDetailFragment);
		// The stored place has no content, so finding Ruins shows that the detail fetched the
		// place from the backend.
		assertTrue(((PlaceDetailFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content))
				.place.getContent().contains("Ruins"));
		// Returns to the recent list before its menu is used.
		main.getSupportFragmentManager().popBackStackImmediate();

		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		// On this screen item 1 asks whether to clear; the positive button confirms, and the
		// looper is run so the cleared list reaches the adapter.
		AppTestSupport.optionsMenu(main, recent).performIdentifierAction(1, 0);
		AppTestSupport.nextAlertDialog(loading).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, recent.placesAdapter.getCount());
		assertTrue(RecentStorageHelper.getRecentPlaces().isEmpty());
	}
}
