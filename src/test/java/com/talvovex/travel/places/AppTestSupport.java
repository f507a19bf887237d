/*
 * Static helpers for Robolectric tests. They build one shared PlacesBackend on the stubs/backend
 * folder and point the JVM-wide HTTP proxy properties at its port, so the app's HTTP calls reach
 * it. Tests start the app through its real entry points: launchSplash starts the launcher
 * activity, openMain waits out the splash and follows the intent the splash starts, and
 * selectSection switches tabs. waitFor pumps the main looper so that results posted from
 * background requests are delivered.
 */
package com.talvovex.travel.places;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.Watson;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.talvovex.travel.places.activities.MainFragmentActivity;
import com.talvovex.travel.places.network.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.PlacesBackend;

/**
 * Runs the places backend replacement for the tests, routes the app's HTTP through it, and starts
 * the app the way a user does.
 */
public final class AppTestSupport {

	private static PlacesBackend sBackend;

	private AppTestSupport() {
	}

	public static PlacesBackend startBackend() throws Exception {
		// The backend is built once per JVM and reused. The proxy is still set on every call,
		// since useNoBackend may have pointed it elsewhere.
		if (sBackend == null) {
			sBackend = new PlacesBackend(new File("stubs/backend"), 0);
		}
		useProxyPort(sBackend.getPort());
		return sBackend;
	}

	public static void useProxyPort(int port) {
		// System properties hold for every HttpURLConnection opened later in this JVM, so the
		// setting outlasts the test that made it.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the app's HTTP at a port where nothing answers. **/
	public static void useNoBackend() throws IOException {
		// The socket closes on leaving the try. The port was free a moment ago and now nothing
		// listens on it, so connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			useProxyPort(closed.getLocalPort());
		}
	}

	/** Holds the app's requests until the returned executor runs them. **/
	public static PausedExecutorService holdRequests() {
		PausedExecutorService requests = new PausedExecutorService();
		// Robolectric's AsyncTask work then waits in this executor until runAll is called on it.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		return requests;
	}

	/** Starts a new WebService, so its categories are fetched again. **/
	public static WebService newWebService() throws Exception {
		// Clears the singleton field by reflection, so getInstance builds a new instance.
		Field instance = WebService.class.getDeclaredField("sharedInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		return WebService.getInstance();
	}

	/** Runs the main looper until the condition holds, while background work goes on. **/
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// Fails after about 15 seconds. Each turn advances the looper by 10 ms and sleeps the
			// thread for 10 ms, so both posted UI work and real background threads make progress.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Waits for an alert dialog other than the one given, and returns it. **/
	public static AlertDialog nextAlertDialog(AlertDialog previous) throws InterruptedException {
		// Compares by identity, so the wait ends as soon as any dialog other than previous is the
		// latest.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Starts the activity of the manifest's launcher entry, with the backend answering. **/
	public static Activity launchSplash() throws Exception {
		startBackend();
		Context context = RuntimeEnvironment.getApplication();
		// Reads the launcher activity from the manifest instead of naming a class, so the test
		// follows whatever the app declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
	}

	/** Waits out the splash delay, taps the splash and returns the main activity it opens. **/
	public static MainFragmentActivity openMain(Activity splash) throws Exception {
		// Two seconds of looper time cover the splash delay; StartTest shows that an earlier tap
		// starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		splash.findViewById(R.id.splash_imageview_bg).performClick();
		// Robolectric only records the intent the splash starts, so the main activity is built
		// here from that intent.
		Intent main = shadowOf(splash).getNextStartedActivity();
		return (MainFragmentActivity) Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(MainFragmentActivity.class), main).setup().get();
	}

	/** Selects the main screen's section tab and returns the fragment it shows. **/
	public static Fragment selectSection(MainFragmentActivity main, int index) {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(index));
		// idle runs the posted fragment transaction, so that findFragmentById sees the new
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The options menu the fragment makes, as ActionBarSherlock asks for it. **/
	public static MenuBuilder optionsMenu(MainFragmentActivity main, Watson.OnCreateOptionsMenuListener fragment) {
		MenuBuilder menu = new MenuBuilder(main);
		// Calls the fragment's menu callback directly, since no real action bar inflates menus in
		// these tests.
		fragment.onCreateOptionsMenu(menu, main.getSupportMenuInflater());
		return menu;
	}

	/** Lifts a finger from the view, which is what opens a place row. **/
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The event lands at 10, 10 in the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Starts the app the way a user does and returns its main activity. **/
	public static MainFragmentActivity launchApp() throws Exception {
		return openMain(launchSplash());
	}
}
