/*
 * Exercises the places list screen in the running app: paging through the loading row,
 * pull-to-refresh, thumbnails, search, category choice, replies that arrive after the user has
 * left, and the kept scroll position. openList launches the app and waits for the first page of
 * ten places. The helpers build row views through the fragment's own adapter, read texts and
 * images back from them, and feed touch events to the pull-to-refresh list. Tests wait on list
 * contents rather than on single requests, and one test holds requests back to release them after
 * leaving the section.
 */
package com.talvovex.travel.places.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.talvovex.travel.places.AppTestSupport;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.activities.MainFragmentActivity;
import com.talvovex.travel.places.domain.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacesListTest {

	private MainFragmentActivity main;

	private PlacesFragment fragment;

	private void openList() throws Exception {
		main = AppTestSupport.launchApp();
		fragment = (PlacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		AppTestSupport.waitFor(() -> fragment.places.size() == 10);
	}

	private MenuBuilder menu() {
		return AppTestSupport.optionsMenu(main, fragment);
	}

	private View row(int position) {
		// Binding through the adapter is how tests reach cells; binding the loading row at the end
		// of a page also triggers the next-page request, which the paging test relies on.
		return fragment.placesAdapter.getView(position, null, fragment.listView.getRefreshableView());
	}

	private static void pullDown(View view) {
		// Five touch events at x 100, 50 ms apart, drag from y 10 to y 300 before release, a 290
		// pixel pull that the paging test shows is enough to start a refresh.
		float[] ys = {10, 40, 80, 300, 300};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
		}
	}

	/** The bitmap on the view, faded in or straight from the memory cache. **/
	private static Bitmap shownBitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof TransitionDrawable) {
			// A faded-in image sits in layer 1 of a TransitionDrawable, the layer it fades to; an
			// image from the memory cache is set as a plain BitmapDrawable. Any other drawable
			// fails the cast.
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pageOneRowsThenNextPageAndPullToRefresh() throws Exception {
		openList();
		// Ten places plus the loading row make eleven rows, with place rows alternating view types
		// 0 and 1.
		assertEquals(11, fragment.placesAdapter.getCount());
		assertEquals(0, fragment.placesAdapter.getItemViewType(0));
		assertEquals(1, fragment.placesAdapter.getItemViewType(1));
		View first = row(0);
		Place place = fragment.places.get(0);
		assertEquals(place.getTitle(), text(first, R.id.cell_place_title));
		assertEquals(place.getShortDescription(), text(first, R.id.cell_place_description));
		assertEquals(place.getCategory().getTitle(), text(first, R.id.cell_place_category));

		// The loading row asks for page 2, which is appended.
		row(10);
		// Page two is appended after the first ten, so the list holds twenty and position 10
		// starts page two.
		AppTestSupport.waitFor(() -> fragment.places.size() == 20);
		assertEquals("Socca Corner", fragment.places.get(10).getTitle());

		pullDown(fragment.listView);
		// A refresh reloads from page one only, dropping back to ten places with the same first
		// place.
		AppTestSupport.waitFor(() -> fragment.places.size() == 10);
		assertEquals(place.getTitle(), fragment.places.get(0).getTitle());
	}

	@Test
	public void thumbnailsArriveFromTheBackendAndMissingOnesShowNoPhoto() throws Exception {
		openList();
		ImageView thumb = (ImageView) row(0).findViewById(R.id.cell_place_thumb);
		// The thumbnail is decoded from a file in the image disk cache, whose path holds
		// travelplaces_cache; the wait covers the download.
		AppTestSupport.waitFor(() -> shadowOf(shownBitmap(thumb)).getCreatedFromPath() != null);
		assertTrue(shadowOf(shownBitmap(thumb)).getCreatedFromPath().contains("travelplaces_cache"));

		// Lighthouse Point has no thumbnail.
		ImageView noThumb = (ImageView) row(7).findViewById(R.id.cell_place_thumb);
		// A place without a thumbnail gets the no_photo_more resource.
		assertEquals(R.drawable.no_photo_more, shadowOf(noThumb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFiltersAndClearingOrClosingReloadsAll() throws Exception {
		openList();
		// Menu item 2 holds the search view. Submitting a query reloads the list with the places
		// whose title or short description contains it, ignoring case.
		SearchView search = (SearchView) menu().findItem(2).getActionView();
		search.setQuery("museum", true);
		AppTestSupport.waitFor(() -> fragment.places.size() == 6);
		for (Place place : fragment.places) {
			assertTrue((place.getTitle() + place.getShortDescription()).toLowerCase().contains("museum"));
		}

		// Emptying the query without submitting it reloads the full first page.
		search.setQuery("", false);
		AppTestSupport.waitFor(() -> fragment.places.size() == 10);

		search.setQuery("no such place", true);
		AppTestSupport.waitFor(() -> fragment.places.isEmpty());
		// A query with no match hides the list and shows the places_lack view; closing the search
		// with setIconified reloads everything and hides that view again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.places_lack).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.places_list).getVisibility());

		search.setIconified(true);
		AppTestSupport.waitFor(() -> fragment.places.size() == 10);
		assertEquals(View.GONE, main.findViewById(R.id.places_lack).getVisibility());
	}

	@Test
	public void categoryChoiceFiltersTheListAndSetsTheTitle() throws Exception {
		openList();
		// The latest dialog before the action is handed to nextAlertDialog, and the second opening
		// passes the previous category dialog the same way.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		menu().performIdentifierAction(1, 0);
		AlertDialog dialog = AppTestSupport.nextAlertDialog(loading);
		// Item 0 is the all-categories entry and item 2 is Monuments. Picking Monuments filters to
		// seven places and puts the category name in the activity title, while item 0 restores ten
		// places and the all-categories title.
		assertEquals(main.getString(R.string.all_categories), shadowOf(dialog).getAdapter().getItem(0));
		assertEquals("Monuments", shadowOf(dialog).getAdapter().getItem(2));

		shadowOf(dialog).clickOnItem(2);
		AppTestSupport.waitFor(() -> fragment.places.size() == 7);
		for (Place place : fragment.places) {
			assertEquals("Monuments", place.getCategory().getTitle());
		}
		assertEquals("Monuments", main.getTitle());

		menu().performIdentifierAction(1, 0);
		shadowOf(AppTestSupport.nextAlertDialog(dialog)).clickOnItem(0);
		AppTestSupport.waitFor(() -> fragment.places.size() == 10);
		assertEquals(main.getString(R.string.all_categories), main.getTitle());
	}

	@Test
	public void repliesThatComeAfterLeavingTheListAreDropped() throws Exception {
		AppTestSupport.newWebService();
		// Requests stay held on a paused executor until runAll, so the first page is let through,
		// and the three later replies are released only after section 2 is shown.
		PausedExecutorService requests = AppTestSupport.holdRequests();
		main = AppTestSupport.launchApp();
		fragment = (PlacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		requests.runAll();
		AppTestSupport.waitFor(() -> fragment.places.size() == 10);

		// The next page, the categories and a tapped place are on their way when the user leaves.
		row(10);
		menu().performIdentifierAction(1, 0);
		AppTestSupport.tap(row(0));
		AppTestSupport.selectSection(main, 2);
		requests.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// None of the late replies may bring the list back or open the tapped place, so the
		// content must still be the recent places fragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RecentPlacesFragment);
	}

	@Test
	public void comingBackToThePlacesSectionShowsTheRowThatWasLeft() throws Exception {
		openList();
		// The list is scrolled to row 5 before the test leaves for section 2.
		fragment.listView.getRefreshableView().setSelection(5);
		AppTestSupport.waitFor(() -> fragment.listView.getRefreshableView().getFirstVisiblePosition() == 5);

		AppTestSupport.selectSection(main, 2);
		// Section 0 brings back a list fragment that reloads its first page and then returns to
		// row 5.
		PlacesFragment back = (PlacesFragment) AppTestSupport.selectSection(main, 0);
		AppTestSupport.waitFor(() -> back.places.size() == 10);
		AppTestSupport.waitFor(() -> back.listView.getRefreshableView().getFirstVisiblePosition() == 5);
	}
}
