/*
 * Stand-in for SherlockMapFragment, which ActionBarSherlock 4.4.0 does not ship: a map fragment
 * that takes ActionBarSherlock's options-menu calls the way SherlockFragment does.
 */
package com.actionbarsherlock.app;

import android.support.v4.app.Watson;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.android.gms.maps.SupportMapFragment;

public class SherlockMapFragment extends SupportMapFragment implements Watson.OnCreateOptionsMenuListener {

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
}
