/*
 * Checks rules of the app that need no backend: the recent places list, the coordinate check of
 * Place, FontsService's recursive font setting and its initialize-first rule, and the share
 * intents built for a place. Places are made from JSON through Gson, the same way backend answers
 * are read, so absent fields take Gson's defaults.
 */
package com.talvovex.travel.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvovex.travel.places.database.RecentStorageHelper;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.services.FontsService;
import com.talvovex.travel.places.services.ShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static Place place(String json) {
		// Fields absent from the JSON stay null or 0, which the coordinate and share checks rely
		// on.
		return new Gson().fromJson(json, Place.class);
	}

	@Test
	public void recentPlacesAreNewestFirstWithoutRepeatsAndClear() {
		assertTrue(RecentStorageHelper.getRecentPlaces().isEmpty());
		RecentStorageHelper.addPlaceToRecent(place("{\"id\":1,\"title\":\"One\"}"));
		RecentStorageHelper.addPlaceToRecent(place("{\"id\":2,\"title\":\"Two\"}"));
		// A place whose id is already stored is not added again and not moved: the list stays at
		// two entries, Two stays first, and the stored title One is kept.
		RecentStorageHelper.addPlaceToRecent(place("{\"id\":1,\"title\":\"One again\"}"));
		List<Place> recent = RecentStorageHelper.getRecentPlaces();
		assertEquals(2, recent.size());
		assertEquals("Two", recent.get(0).getTitle());
		assertEquals("One", recent.get(1).getTitle());

		RecentStorageHelper.clearRecentPlaces();
		assertTrue(RecentStorageHelper.getRecentPlaces().isEmpty());
	}

	@Test
	public void validCoordinatesAreInRangeAndNotBothZero() {
		assertTrue(place("{\"latitude\":43.7,\"longitude\":7.26}").hasValidCoordinates());
		// Zero latitude alone is valid; only both zeros, as with the empty object below, count as
		// missing.
		assertTrue(place("{\"latitude\":0,\"longitude\":7.26}").hasValidCoordinates());
		assertFalse(place("{}").hasValidCoordinates());
		assertFalse(place("{\"latitude\":91,\"longitude\":7.26}").hasValidCoordinates());
		assertFalse(place("{\"latitude\":43.7,\"longitude\":-181}").hasValidCoordinates());
	}

	@Test
	public void fontsGoToEveryTextViewBelowTheRootAndNeedInitialize() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		TextView text = new TextView(context);
		FrameLayout nested = new FrameLayout(context);
		EditText edit = new EditText(context);
		root.addView(text);
		root.addView(nested);
		nested.addView(edit);
		FontsService fonts = FontsService.instance();
		fonts.applyFontsRecursive(root, FontsService.Fonts.OPEN_SANS_BOLD);
		// A null root must be accepted without throwing.
		fonts.applyFontsRecursive(null, FontsService.Fonts.OPEN_SANS_BOLD);
		assertSame(fonts.getOpenSansBoldFont(), text.getTypeface());
		assertSame(fonts.getOpenSansBoldFont(), edit.getTypeface());

		// Resets the singleton to prove that instance() throws before initialize. The catch
		// initializes again, so later tests in this JVM find the fonts loaded.
		Field instance = FontsService.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		try {
			FontsService.instance();
			throw new AssertionError("instance() worked before initialize");
		} catch (IllegalStateException expected) {
			FontsService.initialize(context.getAssets());
		}
	}

	@Test
	public void shareIntentsCarryOnlyWhatThePlaceHasAndNeedTheTargetApp() {
		// Built without setup, so the activity never goes through onCreate.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ShareService share = ShareService.getInstance(activity);
		Place bare = place("{\"id\":5,\"title\":\"Bare\"}");
		Intent plain = share.getDefaultShareIntent(bare);
		// A place with only an id and a title gives an intent with neither text nor stream extras.
		assertFalse(plain.hasExtra(Intent.EXTRA_TEXT) || plain.hasExtra(Intent.EXTRA_STREAM));
		// Robolectric's package manager has no Facebook app installed, so no intent is made for
		// that target.
		assertNull(share.getShareIntent(bare, ShareService.ShareTarget.FACEBOOK));
	}
}
