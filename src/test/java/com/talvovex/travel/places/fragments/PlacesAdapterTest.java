/*
 * Checks the adapter behind the place lists on its own, using a small fragment subclass that
 * counts how often the loading row asks for the next page. The last constructor argument turns
 * paging on, and only then can setArePagesLeft add a trailing loading row with its own view type.
 * Only one page request is made until arePlacesRefreshing is cleared.
 */
package com.talvovex.travel.places.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;

import com.talvovex.travel.places.domain.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesAdapterTest {

	/** Counts the page requests its loading row makes. **/
	static class CountingFragment extends BasePlacesFragment {
		/**
		 * Incremented by onLoadingCellShown, which the adapter calls when it binds the loading
		 * row; the override skips the base behaviour.
		 */
		int pageRequests;

		@Override
		protected void onLoadingCellShown() {
			pageRequests++;
		}
	}

	private final List<Place> places = new ArrayList<Place>(Arrays.asList(
			RecentPlacesTest.place(1, "A"), RecentPlacesTest.place(2, "B"), RecentPlacesTest.place(3, "C")));

	@Test
	public void loadingRowOnlyWhilePagesAreLeftAndOneRequestPerCycle() {
		CountingFragment fragment = new CountingFragment();
		// With paging on and no pages left yet, the three places give three rows. Place rows
		// alternate between view types 0 and 1, so position 2 is type 0.
		BasePlacesFragment.PlacesAdapter adapter = fragment.new PlacesAdapter(RuntimeEnvironment.getApplication(), 0, places, true);
		assertEquals(3, adapter.getCount());
		assertEquals(3, adapter.getViewTypeCount());
		assertEquals(0, adapter.getItemViewType(2));
		assertEquals(1, adapter.getItemViewType(1));

		adapter.setArePagesLeft(true);
		// Pages left add a fourth row with no item behind it and view type 2.
		assertEquals(4, adapter.getCount());
		assertNull(adapter.getItem(3));
		assertEquals(2, adapter.getItemViewType(3));

		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		adapter.getView(3, null, parent);
		// The second bind makes no request because the adapter set arePlacesRefreshing on the
		// first; clearing the flag lets the third bind ask again.
		adapter.getView(3, null, parent);
		assertEquals(1, fragment.pageRequests);
		adapter.arePlacesRefreshing = false;
		adapter.getView(3, null, parent);
		assertEquals(2, fragment.pageRequests);
	}

	@Test
	public void withoutPagingThereIsNoLoadingRow() {
		BasePlacesFragment.PlacesAdapter adapter = new CountingFragment().new PlacesAdapter(RuntimeEnvironment.getApplication(), 0, places, false);
		// Without paging, pages left change nothing: three rows and two view types.
		adapter.setArePagesLeft(true);
		assertEquals(3, adapter.getCount());
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(0, adapter.getItemViewType(2));
	}
}
