/*
 * loadImage runs on the UI thread. It serves a memory hit at once, keeps a task already running
 * for the same URL, and otherwise cancels the view's old task and starts a BitmapWorkerTask on the
 * thread pool. The task waits while the pause is on, calls the subclass's processBitmap, and
 * stores the result in memory. Back on the UI thread it sets the bitmap only if it is still the
 * view's registered task. sWork is static, so all workers share one table of views to tasks.
 * addImageCache must be called before any load, because tasks use the cache directly.
 */
package com.talvovex.travel.places.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews in the background. The loading image shows until the bitmap
 * arrives; a view handed a new URL drops the work of the one before.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;

	/** The work running for each view, on the UI thread only. **/
	private static final Map<ImageView, BitmapWorkerTask> sWork = new WeakHashMap<ImageView, BitmapWorkerTask>();

	private ImageCache mImageCache;

	private final Map<String, Bitmap> mLoadingImages = new HashMap<String, Bitmap>();

	private boolean mFadeInBitmap = true;

	private boolean mPauseWork = false;

	private final Object mPauseWorkLock = new Object();

	private final Resources mResources;

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 * Shows the bitmap of the URL from the memory cache, or the loading image of the key while the
	 * URL is fetched.
	 */
	public void loadImage(String url, String loadingImageKey, ImageView imageView) {
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask running = sWork.get(imageView);
		// A view handed the URL it is already loading keeps its task and its loading image.
		if (running != null && url.equals(running.mUrl)) {
			return;
		}
		cancelWork(imageView);
		// With no loading image under the key, get returns null and the view is cleared.
		imageView.setImageBitmap(mLoadingImages.get(loadingImageKey));
		BitmapWorkerTask task = new BitmapWorkerTask(url, imageView, mImageCache);
		sWork.put(imageView, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Cancels the work running for the view, if any.
	 */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = sWork.remove(imageView);
		if (task != null) {
			// cancel(true) interrupts the worker thread, which ends a paused wait through
			// InterruptedException. A task already inside processBitmap runs on, but AsyncTask
			// skips onPostExecute for a cancelled task.
			task.cancel(true);
		}
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// Each call replaces the cache object that later tasks are given.
		mImageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Holds the background work until called again with false.
	 */
	public void setPauseWork(boolean pauseWork) {
		// The flag is set, and waiters are woken, under the same lock the tasks wait on. This
		// means a task can't miss the wake-up between its check and its wait.
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void addLoadingImage(String key, int resId) {
		mLoadingImages.put(key, BitmapFactory.decodeResource(mResources, resId));
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
			mImageCache = null;
		}
	}

	/**
	 * Fetches and decodes the image of the URL, off the UI thread; null when it can't be had.
	 */
	protected abstract Bitmap processBitmap(String url, ImageCache imageCache);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from transparent to the bitmap over 200 ms, not from the loading image.
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(drawable);
			drawable.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

		private final String mUrl;

		private final ImageView mImageView;

		private final ImageCache mCache;

		BitmapWorkerTask(String url, ImageView imageView, ImageCache cache) {
			mUrl = url;
			mImageView = imageView;
			mCache = cache;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// Looped, so that a wake-up with the flag still set goes back to waiting.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// A task cancelled while paused skips the fetch.
			if (isCancelled()) {
				return null;
			}
			Bitmap bitmap = processBitmap(mUrl, mCache);
			// The bitmap is stored even when the view has moved on, so a later load of the URL
			// hits memory; null results are not stored.
			mCache.addBitmapToMemCache(mUrl, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drops the result when the view was cancelled or handed another URL; the bitmap stays
			// in memory either way.
			if (sWork.get(mImageView) != this) {
				return;
			}
			sWork.remove(mImageView);
			// On failure the loading image stays in place.
			if (bitmap != null) {
				setImageBitmap(mImageView, bitmap);
			}
		}
	}
}
