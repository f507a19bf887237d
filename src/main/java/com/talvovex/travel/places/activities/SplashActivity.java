/*
 * Splash screen that sets up the shared image loader and an analytics session when it starts.
 * After a two-second delay it shows a tap hint, and a tap on the background image then opens the
 * main screen. The analytics session opened in onStart is closed in onStop.
 */
package com.talvovex.travel.places.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

@EActivity(R.layout.activity_splash)
@NoTitle
public class SplashActivity extends Activity {
	/** Press to continue delay. **/
	private static final int PRESS_TO_CONTINUE_DELAY = 2000;

	/** ImageView for splash screen background. **/
	@ViewById(R.id.splash_imageview_bg)
	protected ImageView splashImageView;

	/**
	 * TextView object for Press to continue.
	 */
	@ViewById(R.id.splash_textview_tap_to_continue)
	protected TextView tapToContinueTextView;

	@Override
	protected void onStart() {
		super.onStart();
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Loader settings: decoded images capped at 480 by 800 in memory, five download threads
		// below normal priority, a 2 MB frequency-limited memory cache, an unlimited disk cache
		// with hashed file names, and 5 s connect and 30 s read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this,5000,30000))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		// Sets up the process-wide loader singleton; this runs on every onStart.
		ImageLoader.getInstance().init(config);
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, Definitions.FLURRY_API_KEY);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.logEvent(getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Initialize components.
	 */
	@AfterViews
	void initialization() {
		/** Set traditional arabic font for bottom text view. **/
		tapToContinueTextView.setTypeface(FontsService.instance().getTraditionalArabicFont());

		// Posted to the main thread because it changes views; until the 2000 ms delay passes no
		// click listener exists, so taps on the splash do nothing.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				tapToContinueTextView.setVisibility(View.VISIBLE);
				splashImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), MainFragmentActivity_.class);
						// Finishing the splash before starting the main screen keeps it off the
						// back stack, so Back does not return here.
						finish();
						startActivity(intent);
					}
				});
			}
		}, PRESS_TO_CONTINUE_DELAY);

	}
}
