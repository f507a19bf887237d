/*
 * Builds four action bar tabs. Each tab carries the class of the fragment it shows as its tag, and
 * each selection puts a fresh instance of that class into the content view. The activity registers
 * itself with TravelPlacesApplication in onCreate and hands the slot back in onDestroy. Leaving
 * the places tab copies its list position into a static field of BasePlacesFragment, which other
 * lists read.
 */
package com.talvovex.travel.places.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.fragments.BasePlacesFragment;
import com.talvovex.travel.places.fragments.PlacesFragment_;
import com.talvovex.travel.places.fragments.PlacesOnMapFragment_;
import com.talvovex.travel.places.fragments.RecentPlacesFragment_;
import com.talvovex.travel.places.fragments.SettingsFragment_;
import com.googlecode.androidannotations.annotations.EActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Main screen. Its action bar tabs switch between the places list, the map of places, the recent
 * places and the about page, each placed in android.R.id.content. It registers itself as the
 * activity that network alerts and loading dialogs use.
 */
@EActivity
public class MainFragmentActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TravelPlacesApplication.setMainActivity(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The first tab added is selected, so the places list comes first.
		addTab(actionBar, R.string.tab_places, PlacesFragment_.class);
		addTab(actionBar, R.string.tab_map, PlacesOnMapFragment_.class);
		addTab(actionBar, R.string.tab_recent, RecentPlacesFragment_.class);
		addTab(actionBar, R.string.tab_about, SettingsFragment_.class);
	}

	private void addTab(ActionBar actionBar, int titleId, Class<? extends Fragment> fragmentClass) {
		// The tag is the only place the fragment class is kept; onTabSelected reads it back and
		// builds the fragment from the class name.
		actionBar.addTab(actionBar.newTab().setText(titleId).setTag(fragmentClass).setTabListener(this));
	}

	@Override
	protected void onDestroy() {
		// The slot is cleared only if it still points here, so a newer instance that registered in
		// between keeps its place.
		if (TravelPlacesApplication.getMainActivity() == this) {
			TravelPlacesApplication.setMainActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Every selection creates a new fragment instance, so returning to a tab does not bring
		// back the instance that was replaced.
		ft.replace(android.R.id.content, Fragment.instantiate(this, ((Class<?>) tab.getTag()).getName()));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Leaving the places list keeps its first visible row; the next list's page 1 scrolls back to it.
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Checks the generated subclass and a live view, since the fragment may not have built its
		// view yet; the list is found by id inside that view.
		if (fragment instanceof PlacesFragment_ && fragment.getView() != null) {
			BasePlacesFragment.sListViewPosition = ((PullToRefreshListView) fragment.getView().findViewById(R.id.places_list))
					.getRefreshableView().getFirstVisiblePosition();
		}
	}

	/**
	 * Reselecting the current tab leaves the shown fragment as it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
