package com.eldafen.yicheng.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads drawables on a worker thread and keeps them by URL as soft references. Results reach the
 * callback on the main thread.
 */
public class AsyncImageLoader {
	private final HashMap<String, SoftReference<Drawable>>	imageCache	= new HashMap<String, SoftReference<Drawable>>();
	private final Handler									handler		= new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Returns the cached drawable at once, or null and later calls back with the downloaded one
	 * (null if it could not be loaded).
	 */
	public Drawable loaDrawable(final String imageUrl, final ImageCallBack callBack) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
