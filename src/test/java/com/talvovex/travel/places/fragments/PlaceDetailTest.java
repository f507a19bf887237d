/*
 * Drives the running app under Robolectric from a tapped list row into the place detail screen,
 * then checks what that screen shows and what it starts. openFirstPlace is the shared setup: it
 * launches the app, taps the first row and fills the main, detail and menu fields. Every test
 * therefore calls it before touching those fields, and shareWith in turn reads menu and main.
 * Started activities are read back through the activity shadow rather than launched. The one
 * exception is the gallery, which is built from the captured intent to check that the chosen page
 * survives the hand-over.
 */
package com.talvovex.travel.places.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.maps.GoogleMap;
import com.talvovex.travel.places.AppTestSupport;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.activities.FullscreenGalleryActivity;
import com.talvovex.travel.places.activities.FullscreenGalleryActivity_;
import com.talvovex.travel.places.activities.MainFragmentActivity;
import com.talvovex.travel.places.database.RecentStorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

	/**
	 * Set by openFirstPlace and null until a test calls it, like the two fields below.
	 */
	private MainFragmentActivity main;

	private PlaceDetailFragment detail;

	/**
	 * Options menu built for the detail fragment; it holds the share, location and route items
	 * that the later tests act on.
	 */
	private MenuBuilder menu;

	/** Opens the first place of the list (Harbour Museum) by tapping its row. **/
	private void openFirstPlace() throws Exception {
		main = AppTestSupport.launchApp();
		// The list fragment sits in the content container, and its first page of ten places has to
		// arrive before row 0 has a place to bind.
		PlacesFragment list = (PlacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		AppTestSupport.waitFor(() -> list.places.size() == 10);
		// The adapter itself makes the row view with the real list as parent, so tapping it goes
		// through the same click handling as a row on screen.
		View row = list.placesAdapter.getView(0, null, list.listView.getRefreshableView());
		AppTestSupport.tap(row);
		// The detail fragment replaces the list after the tap, not during it, so the test waits
		// for the swap before casting.
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlaceDetailFragment);
		detail = (PlaceDetailFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		menu = AppTestSupport.optionsMenu(main, detail);
	}

	@Test
	public void tappedRowOpensTheFetchedPlaceAndStoresItInRecent() throws Exception {
		openFirstPlace();
		// The title view shows the place name upper-cased.
		assertEquals("HARBOUR MUSEUM", ((TextView) main.findViewById(R.id.place_detail_textview_title)).getText().toString());
		WebView description = (WebView) main.findViewById(R.id.place_detail_webview_description);
		// The description reaches the web view as HTML through loadDataWithBaseURL, so the check
		// looks for a paragraph inside the last loaded data rather than for plain text.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>Open every day from 10 to 18.</p>"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.place_detail_images_container).getVisibility());
		// Two images give a visible image container and a two-page gallery, and recent storage
		// keeps the opened place first, with id 1.
		assertEquals(2, detail.galleryViewPager.getAdapter().getCount());
		assertEquals(1, RecentStorageHelper.getRecentPlaces().get(0).getId());
	}

	@Test
	public void tappedImageOpensFullscreenGalleryAtThatPage() throws Exception {
		openFirstPlace();
		// Moving to page 1 makes the pager create both page fragments as children of the detail
		// fragment, which the wait confirms before searching them.
		detail.galleryViewPager.setCurrentItem(1);
		AppTestSupport.waitFor(() -> detail.getChildFragmentManager().getFragments().size() == 2);
		for (Fragment page : detail.getChildFragmentManager().getFragments()) {
			// Each page carries its image in the extra_image_data argument, and the second image
			// is the one whose address ends in ?2.
			if (page.getArguments().getString("extra_image_data").endsWith("?2")) {
				page.getView().findViewById(R.id.imageView).performClick();
			}
		}
		// The click only records the start of the gallery activity; its intent carries the whole
		// image list in gallery order, not just the tapped image.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FullscreenGalleryActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("http://guide-backend.example/images/full.png", "http://guide-backend.example/images/full.png?2"),
				intent.getStringArrayListExtra("images"));

		// Building the generated gallery activity from that same intent shows the index travels
		// too: two pages, opened at page 1.
		FullscreenGalleryActivity gallery = Robolectric.buildActivity(FullscreenGalleryActivity_.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.place_gallery_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	/** Chooses the share target whose name holds the text, as from the share list, and returns what started. **/
	private Intent shareWith(String target) {
		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider();
		// A throwaway submenu is filled by the provider with one item per activity that accepts
		// the share intent, as the share list would show them.
		SubMenu targets = new MenuBuilder(main).addSubMenu("share");
		provider.onPrepareSubMenu(targets);
		// Every item whose title contains the text is performed, so the text must pick out a
		// single target. If none matches, nothing is performed and the returned intent is whatever
		// the shadow has next, possibly null.
		for (int i = 0; i < targets.size(); i++) {
			if (targets.getItem(i).getTitle().toString().contains(target)) {
				targets.performIdentifierAction(targets.getItem(i).getItemId(), 0);
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void shareOffersTheDefaultIntentAndServiceIntents() throws Exception {
		// Four share targets are registered with the package manager, each accepting ACTION_SEND
		// of text/plain, before the place is opened.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String target : new String[] { "com.example.notes.ShareActivity", "com.facebook.katana.ShareActivity",
				"com.twitter.android.PostActivity", "com.vkontakte.android.SendActivity" }) {
			// The package name is the class name up to its last dot, so
			// com.example.notes.ShareActivity gives package com.example.notes.
			ComponentName component = new ComponentName(target.substring(0, target.lastIndexOf('.')), target);
			packages.addActivityIfNotPresent(component);
			packages.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		}
		openFirstPlace();

		// The plain target gets the HTML content as text and the full image as a stream. The three
		// social targets each get their own text: the share link alone, the title with a colon and
		// the link, or the title as subject.
		Intent plain = shareWith("notes");
		assertEquals("com.example.notes.ShareActivity", plain.getComponent().getClassName());
		assertTrue(plain.getStringExtra(Intent.EXTRA_TEXT).startsWith("<p>Ships, maps"));
		assertEquals(Uri.parse("http://guide-backend.example/images/full.png"), plain.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent facebook = shareWith("facebook");
		assertEquals("com.facebook.katana.ShareActivity", facebook.getComponent().getClassName());
		assertEquals("http://share.example/home/show?id=1", facebook.getStringExtra(Intent.EXTRA_TEXT));
		Intent twitter = shareWith("twitter");
		assertEquals("com.twitter.android.PostActivity", twitter.getComponent().getClassName());
		assertEquals("Harbour Museum: http://share.example/home/show?id=1", twitter.getStringExtra(Intent.EXTRA_TEXT));
		Intent vkontakte = shareWith("vkontakte");
		assertEquals("com.vkontakte.android.SendActivity", vkontakte.getComponent().getClassName());
		assertEquals("Harbour Museum", vkontakte.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void locationActionShowsThePlaceOnTheMap() throws Exception {
		openFirstPlace();
		// Choosing the location item swaps in a map fragment showing only this place: one marker
		// with its title, centred on its coordinates at zoom 15, all compared with zero tolerance.
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_item_location_action_bar));
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PlaceOnMapFragment);
		GoogleMap map = ((PlaceOnMapFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals("Harbour Museum", map.getMarkers().get(0).getTitle());
		assertEquals(43.7031, map.getCameraTarget().latitude, 0);
		assertEquals(7.2661, map.getCameraTarget().longitude, 0);
		assertEquals(15, map.getCameraZoom(), 0);
	}

	@Test
	public void routeActionStartsDirectionsToThePlace() throws Exception {
		openFirstPlace();
		// The route item opens no screen of its own; it starts a VIEW intent aimed explicitly at
		// the Maps app, whose URI ends with the place coordinates as daddr.
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_item_show_path_action_bar));
		Intent route = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertTrue(route.getDataString().endsWith("&daddr=43.7031,7.2661"));
		assertEquals(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), route.getComponent());
	}
}
