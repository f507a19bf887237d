package com.talvovex.travel.places.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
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
		return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title + "\",\"category\":{\"id\":1,\"title\":\"Museums\"}}", Place.class);
	}

	@Test
	public void recentPlacesNewestFirstOpenAndClear() throws Exception {
		RecentStorageHelper.addPlaceToRecent(place(4, "Castle Hill"));
		RecentStorageHelper.addPlaceToRecent(place(1, "Harbour Museum"));
		MainFragmentActivity main = AppTestSupport.launchApp();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		RecentPlacesFragment recent = (RecentPlacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(2, recent.placesAdapter.getCount());
		assertEquals("Harbour Museum", recent.places.get(0).getTitle());
		assertEquals("Castle Hill", recent.places.get(1).getTitle());

		long now = SystemClock.uptimeMillis();
		recent.placesAdapter.getView(1, null, recent.listView.getRefreshableView())
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlaceDetailFragment);
		assertTrue(((PlaceDetailFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content))
				.place.getContent().contains("Ruins"));
		main.getSupportFragmentManager().popBackStackImmediate();

		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		MenuBuilder menu = new MenuBuilder(main);
		recent.onCreateOptionsMenu(menu, main.getSupportMenuInflater());
		menu.performIdentifierAction(1, 0);
		AppTestSupport.nextAlertDialog(loading).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, recent.placesAdapter.getCount());
		assertTrue(RecentStorageHelper.getRecentPlaces().isEmpty());
	}
}
