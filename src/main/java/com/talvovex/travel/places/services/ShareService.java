/*
 * Builds ACTION_SEND intents that share a Place, either as a generic intent or aimed at one
 * installed app. getShareIntent fills text, subject or stream extras per target. It then calls
 * customizedShareIntentWithKeyword, which asks the package manager for matching activities and
 * pins the intent to the first one whose class name contains a keyword. That lookup reads the
 * context stored by getInstance, so getInstance must be called before any targeted share. A
 * targeted result is null when no matching app is installed.
 */
package com.talvovex.travel.places.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talvovex.travel.places.domain.Place;

import java.util.List;

public class ShareService {

	public static enum ShareTarget {FACEBOOK, TWITTER, VKONTAKTE}
	
	/**
	 * Created lazily on the first getInstance call and reused afterwards; each call replaces its
	 * context.
	 */
	private static ShareService sharedInstance;
	
	private Context context;
	
	private ShareService() {
		
		super();
	}
	
	/**
	 * One shared instance. It keeps only the application context of the given activity, for
	 * package queries, so no activity outlives its screen through it.
	 */
	public static ShareService getInstance(Activity activity) {
		
		if (sharedInstance == null) {
			
			sharedInstance = new ShareService();
		}
		
		sharedInstance.context = activity.getApplicationContext();
		return sharedInstance;
	}

	/**
	 * Extras are added only when non-null, so a Place with neither content nor picture yields a
	 * text/plain intent with no payload.
	 */
	public Intent getDefaultShareIntent(Place place) {
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		if (place.getContent() != null) {
			
			sharingIntent.putExtra(Intent.EXTRA_TEXT, place.getContent());
		}
		
		if (place.getPictureUrl() != null) {
			
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(place.getPictureUrl()));
		}
		
		return sharingIntent;
	}
	
	// Targets the first installed activity whose name contains the keyword; null if none matches.
	private Intent customizedShareIntentWithKeyword(Intent sharingIntent, String key) {

		Intent intent = null;

		// The query matches against the intent as the caller has built it so far, so the type must
		// be set before this call.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
		
		for (ResolveInfo app : resInfo) {
			
			if (app.activityInfo.name.contains(key)) {
				
				final ActivityInfo activity = app.activityInfo;
			    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				
				// The caller's intent is changed in place and returned, not copied, so the
				// component, launcher category and task flags land on the object passed in.
				intent = sharingIntent;
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    intent.setComponent(name);
			    break;
			}
		}
		
		return intent;
	}
	
	public Intent getShareIntent(Place place, ShareTarget shareTarget) {
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		
		Intent intentApp = null;
		
		switch (shareTarget) {
		case FACEBOOK:
			
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://share.example/home/show?id=" + place.getId());
			intentApp = customizedShareIntentWithKeyword(sharingIntent, "facebook");
			break;
			
		case VKONTAKTE:
			
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, place.getContent() + 
					"\n" + "http://share.example/home/show?id=" + place.getId());
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, place.getTitle());
			sharingIntent.putExtra(Intent.EXTRA_TITLE, place.getTitle());
			intentApp = customizedShareIntentWithKeyword(sharingIntent, "vkontakte");
			break;
			
		case TWITTER:
			
			sharingIntent.setType("*/*");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, place.getTitle() + ": " + "http://share.example/home/show?id="
					+ place.getId());
			if (place.getPictureUrl() != null) {
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(place.getPictureUrl()));
			}
			// The keyword here is a full class name, so only an activity whose name contains that
			// whole string matches.
			intentApp = customizedShareIntentWithKeyword(sharingIntent, "com.twitter.android.PostActivity");
			break;

		default:
			
			intentApp = getDefaultShareIntent(place);
			break;
		}
		
		return intentApp;
	}
}
