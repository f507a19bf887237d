package com.talvovex.travel.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvovex.travel.places.activities.MainFragmentActivity;
import com.talvovex.travel.places.domain.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherSplashOpensMainScreen() throws Exception {
		MainFragmentActivity main = AppTestSupport.launchApp();
		assertEquals(main, TravelPlacesApplication.getMainActivity());
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.places_list);
		AppTestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount() > 1);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Place p = (Place) adapter.getItem(i);
			System.out.println(p == null ? "(loading row)" : p.getTitle() + " — " + p.getCategory().getTitle());
		}
	}
}
