package com.eldafen.yicheng.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Static picture loading over BitmapCircularTask's file cache (yehe_media on external storage).
 */
public class BitmapDownloaderTask {

	/**
	 * Returns a new bitmap from the cache or the network (which also fills the cache); the caller
	 * owns it. Runs on a worker thread.
	 */
	public static Bitmap loadImageFromUrl(String url, int height) {
		return BitmapCircularTask.loadImageFromUrl(url, height);
	}

	/**
	 * Returns the picture only if loadImageFromUrl has already cached it, else null. Never uses the
	 * network, so it may run on the UI thread.
	 */
	public static Bitmap getPicBitmap(String url, int height) {
		if (url == null || !cacheFile(url).isFile()) {
			return null;
		}
		return BitmapCircularTask.loadImageFromUrl(url, height);
	}

	/** The file BitmapCircularTask caches url in: the url's last 17 characters, 18 for .jpeg. */
	private static File cacheFile(String url) {
		String name = "";
		if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".bmp")) {
			name = url.substring(url.length() - 17);
		} else if (url.endsWith(".jpeg")) {
			name = url.substring(url.length() - 18);
		}
		return new File(new File(Environment.getExternalStorageDirectory(), "yehe_media"), name);
	}
}
