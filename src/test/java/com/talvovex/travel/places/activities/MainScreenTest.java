/*
 * Starts the whole app for each test and checks the main screen. It covers the four tabs and the
 * fragment each puts in the content view, the about page's version text and the view intents its
 * logos start, and a request to a dead port: that request first shows a loading dialog, then
 * replaces it with the no-connection alert while the main activity stays registered.
 */
package com.talvovex.travel.places.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.talvovex.travel.places.AppTestSupport;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.fragments.PlacesFragment;
import com.talvovex.travel.places.fragments.PlacesFragment_;
import com.talvovex.travel.places.fragments.PlacesOnMapFragment_;
import com.talvovex.travel.places.fragments.RecentPlacesFragment_;
import com.talvovex.travel.places.fragments.SettingsFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void tabsSwitchBetweenTheSections() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		// The first tab is selected while the tabs are added, so the places list is already
		// showing.
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlacesFragment_);
		assertTrue(AppTestSupport.selectSection(main, 1) instanceof PlacesOnMapFragment_);
		assertTrue(AppTestSupport.selectSection(main, 2) instanceof RecentPlacesFragment_);
		// The recent section sets the activity title itself.
		assertEquals(main.getString(R.string.recent_title), main.getTitle());
		assertTrue(AppTestSupport.selectSection(main, 3) instanceof SettingsFragment_);
		assertTrue(AppTestSupport.selectSection(main, 0) instanceof PlacesFragment_);
	}

	@Test
	public void aboutPageShowsVersionAndOpensTheLogosPages() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		AppTestSupport.selectSection(main, 3);
		assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.settings_version)).getText().toString());

		main.findViewById(R.id.settings_ministry_image).performClick();
		// Robolectric records started activities instead of running them, so the intent is read
		// back here.
		Intent ministry = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ministry.getAction());
		assertEquals("http://www.regional-office.example/new/", ministry.getDataString());
		main.findViewById(R.id.settings_iw_image).performClick();
		assertEquals("http://studio.example/", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedRequestShowsLoadingThenNoConnectionAlert() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		PlacesFragment places = (PlacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Switched only after launch, so the list has already loaded and only the reload goes to
		// the dead port.
		AppTestSupport.useNoBackend();
		places.reloadPlaces(true);
		// The loading dialog is already showing when reloadPlaces returns, before the request
		// fails.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());

		// Waits for an alert newer than the loading dialog, because the failure comes back from a
		// background thread.
		AlertDialog alert = AppTestSupport.nextAlertDialog((AlertDialog) loading);
		assertTrue(alert.isShowing());
		assertEquals(main.getString(R.string.network_error_no_connection), shadowOf(alert).getMessage().toString());
		assertEquals(main, TravelPlacesApplication.getMainActivity());
		// The loading dialog is dismissed once the alert is up.
		assertFalse(loading.isShowing());
	}
}
