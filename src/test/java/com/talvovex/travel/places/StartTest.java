/*
 * Drives the launcher entry through AppTestSupport and checks the splash's state before and after
 * its delay. It then reads the places list once more than ten rows have arrived from the test
 * backend.
 */
package com.talvovex.travel.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvovex.travel.places.activities.MainFragmentActivity;
import com.talvovex.travel.places.activities.SplashActivity;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.services.FontsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, from the launcher entry to the main screen. It prints what the places list then
 * shows, so it is also the way to start the app here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashTappedAfterTheDelayOpensTheMainScreenListingPlaces() throws Exception {
		Activity splash = AppTestSupport.launchSplash();
		assertTrue(splash instanceof SplashActivity);
		// Starting the splash has already set up the image loader and the application's screen
		// size.
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(TravelPlacesApplication.getDeviceWidth() > 0);
		TextView tapToContinue = (TextView) splash.findViewById(R.id.splash_textview_tap_to_continue);
		assertSame(FontsService.instance().getTraditionalArabicFont(), tapToContinue.getTypeface());
		// Until the splash delay passes, the tap hint stays hidden and a tap starts nothing.
		assertEquals(View.INVISIBLE, tapToContinue.getVisibility());
		splash.findViewById(R.id.splash_imageview_bg).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());

		MainFragmentActivity main = AppTestSupport.openMain(splash);
		// After openMain waits out the delay, the hint shows and the tap finishes the splash.
		assertEquals(View.VISIBLE, tapToContinue.getVisibility());
		assertTrue(splash.isFinishing());
		assertSame(main, TravelPlacesApplication.getMainActivity());

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.places_list)).getRefreshableView();
		// More than ten rows means the backend's first page has arrived. Rows that are not a
		// Place, such as header rows, are skipped in the printout.
		AppTestSupport.waitFor(() -> list.getCount() > 10);
		System.out.println("The main screen lists (" + main.getTitle() + "):");
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Place) {
				Place place = (Place) list.getItemAtPosition(i);
				System.out.println("  " + place.getTitle() + " (" + place.getCategory().getTitle() + ")");
			}
		}
	}
}
