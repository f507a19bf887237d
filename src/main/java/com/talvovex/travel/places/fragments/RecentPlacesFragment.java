/*
 * Shows the places kept in RecentStorageHelper in the list inherited from BasePlacesFragment.
 * Pull-to-refresh is turned off, and a single menu item empties that storage and reloads the list
 * once the user confirms.
 */
package com.talvovex.travel.places.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.database.RecentStorageHelper;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

@EFragment(R.layout.fragment_places)
public class RecentPlacesFragment extends BasePlacesFragment
{

	@AfterViews
	void initialize()
	{
		FlurryAgent.logEvent(getClass().getName());

		// Base setup runs before refreshRecentPlaces touches the inherited places list and
		// placesAdapter.
		super.init();
		refreshRecentPlaces();
		// The list is filled only from local storage in refreshRecentPlaces, so pulling would have
		// nothing new to fetch.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		getActivity().setTitle(R.string.recent_title);
	}
	
	private void refreshRecentPlaces()
	{
		// Clearing first keeps the list an exact copy of storage instead of appending the same
		// places again; notifyDataSetChanged then makes the adapter redraw it.
		places.clear();
		places.addAll(RecentStorageHelper.getRecentPlaces());
		placesAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Without this flag onCreateOptionsMenu is not called for this fragment, and the clear
		// item never appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Drops any items already in the menu, so only the clear item with id 1 is shown.
		menu.clear();
		
		menu.add(Menu.NONE, 1, 1, R.string.menu_clear_recent).setIcon(R.drawable.clear_recent).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setMessage(R.string.alert_delete_recent_message);
                ad.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// Storage is emptied before the reload, so refreshRecentPlaces reads an
                    	// empty list; Cancel has no listener and only closes the dialog.
                    	RecentStorageHelper.clearRecentPlaces();
                    	refreshRecentPlaces();
                    }
                });
                ad.setNegativeButton(R.string.alert_cancel, null);
                ad.show();
                
				return true;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * The whole recent list is loaded at once in refreshRecentPlaces, so there is no further page
	 * to fetch when the loading cell appears.
	 */
	@Override
	protected void onLoadingCellShown()
	{
		// do nothing
	}

}
