/*
 * Stand-in for the Flurry analytics SDK, which no registry serves. It sends nothing; with logging
 * and event logging on, it writes each event name to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static boolean sLogEnabled;

	private static boolean sLogEvents;

	private FlurryAgent() {
	}

	/**
	 * Empty in this stub, unlike the Flurry SDK, which starts a reporting session here.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setLogEnabled(boolean logEnabled) {
		sLogEnabled = logEnabled;
	}

	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	public static void logEvent(String eventName) {
		if (sLogEnabled && sLogEvents) {
			Log.i("FlurryAgent", eventName);
		}
	}
}
