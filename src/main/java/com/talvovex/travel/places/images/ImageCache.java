/*
 * Keeps decoded bitmaps in an LRU map keyed by URL and maps each URL to a file under the cache
 * dir. ImageWorker creates the cache through addImageCache and fills the memory level;
 * ImageFetcher writes and reads the files. After close the memory level is gone for good: reads
 * return null and writes are ignored, while getDiskCacheFile keeps working.
 */
package com.talvovex.travel.places.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * Two-level image cache: decoded bitmaps in memory, downloaded files in a folder of the app's
 * cache dir.
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	private final File mDiskCacheDir;

	ImageCache(ImageCacheParams cacheParams) {
		// Sized in kilobytes, as sizeOf counts them.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Example: a 100 by 100 bitmap at 4 bytes per pixel has 400 row bytes, so 40000
				// bytes, which counts as 39 kilobytes. The floor of 1 keeps tiny bitmaps from
				// counting as zero.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
		mDiskCacheDir = cacheParams.diskCacheDir;
		// mkdirs returns false when the folder already exists, so its result is not checked.
		mDiskCacheDir.mkdirs();
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache == null ? null : mMemoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (mMemoryCache != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * The file that holds, or will hold, the download of the URL.
	 */
	File getDiskCacheFile(String url) {
		// The name depends on the URL alone, so the same URL maps to the same file across starts.
		return new File(mDiskCacheDir, Integer.toHexString(url.hashCode()));
	}

	/**
	 * Drops the bitmaps held in memory. The files stay for the next start.
	 */
	void close() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}

	/**
	 * Where the cache keeps its files and how much memory it may take.
	 */
	public static class ImageCacheParams {

		/** Memory cache size in kilobytes. **/
		int memCacheSize = 4096;

		final File diskCacheDir;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Sets the memory cache to this share of the memory the app may use.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// Example: with 64 MB of max memory and percent 0.25, this gives 16384 kilobytes.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
