/*
 * Supplies ImageWorker's background step. processBitmap looks up the URL's file in the cache
 * folder and downloads it only when it is missing. It then decodes the file twice: once for its
 * bounds, and once with a power-of-two sample size chosen against the requested size. The size set
 * by the constructor or by setImageSize is read by every later load.
 */
package com.talvovex.travel.places.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image worker that downloads an image into the cache folder and decodes it no larger than it
 * needs to be for the requested size.
 */
public class ImageFetcher extends ImageWorker {

	private static final String TAG = "ImageFetcher";

	private int mImageWidth;

	private int mImageHeight;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
		setImageSize(imageWidth, imageHeight);
	}

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	@Override
	protected Bitmap processBitmap(String url, ImageCache imageCache) {
		File file = imageCache.getDiskCacheFile(url);
		// A file that already exists is reused as it is. When the download fails, null goes back
		// to the worker, so the view keeps its loading image.
		if (!file.exists() && !downloadUrlToFile(url, file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// Example: a 1600 by 1200 file requested at 300 by 300 goes to 2 (800 by 600), then to 4
		// (400 by 300). It stops there, because 1600 / 8 = 200 is below 300.
		options.inSampleSize = 1;
		// Halves the size while both sides stay at least as large as requested.
		while (options.outWidth / (options.inSampleSize * 2) >= mImageWidth
				&& options.outHeight / (options.inSampleSize * 2) >= mImageHeight) {
			options.inSampleSize *= 2;
		}
		// The second pass returns the bitmap, or null when the file doesn't decode.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * Writes the body of the URL to the file, through a temporary file so that a broken download
	 * leaves none behind.
	 */
	private boolean downloadUrlToFile(String url, File file) {
		File partFile = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 counts as a failure, and no file is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// The final name appears only after the whole body is written, so the exists check in
			// processBitmap only ever sees complete downloads.
			return partFile.renameTo(file);
		} catch (IOException e) {
			Log.e(TAG, "failed to download " + url, e);
			// Removes whatever part was written. When the failure came before writing, there is
			// nothing to delete.
			partFile.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
