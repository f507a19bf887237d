/*
 * Records the application context and the screen's pixel size once, at process start, in static
 * fields, and loads the fonts, so that any class can read them without holding a Context of its
 * own. The main activity slot starts empty; only that activity sets and clears it.
 */
package com.talvovex.travel.places;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.talvovex.travel.places.services.FontsService;

/**
 * Application class. Holds what every screen reads statically: the app context, the screen size,
 * the loaded fonts and the main activity that network alerts and loading dialogs are shown on.
 */
public class TravelPlacesApplication extends Application {

	private static Context sAppContext;

	private static int sDeviceWidth;

	private static int sDeviceHeight;

	private static Activity sMainActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		sDeviceWidth = metrics.widthPixels;
		sDeviceHeight = metrics.heightPixels;
		FontsService.initialize(getAssets());
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static int getDeviceWidth() {
		return sDeviceWidth;
	}

	public static int getDeviceHeight() {
		return sDeviceHeight;
	}

	/**
	 * This and getResourceString go through sAppContext, so they throw NullPointerException if
	 * called before onCreate has run.
	 */
	public static Bitmap getResourceBitmap(int resId) {
		return BitmapFactory.decodeResource(sAppContext.getResources(), resId);
	}

	public static String getResourceString(int resId) {
		return sAppContext.getString(resId);
	}

	/**
	 * The main activity, or null while none is alive.
	 */
	public static Activity getMainActivity() {
		return sMainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {
		sMainActivity = mainActivity;
	}
}
