/*
 * Loads images for numbered list positions on background threads and caches each result under its
 * URL as a soft reference. Every public loadImage call starts its own thread. While lock() has
 * switched loading off, that thread waits on a shared monitor until unlock() wakes it. It then
 * loads only if this is still the first pass or its position lies inside the setLoadLimit range.
 * Results reach the listener through the handler.
 */
package com.eldafen.yicheng.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SyncImageLoader1 {
	/**
	 * Only paused load threads waiting and unlock() waking them use this monitor; the cache map is
	 * guarded by the loader object itself instead.
	 */
	private Object lock = new Object();// 索引线，可将本类中的所有加锁代码指定到相同的线索引上

	private boolean mAllowLoad = true;

	private boolean firstLoad = true;

	private int mStartLoadLimit = 0;

	private int mStopLoadLimit = 0;

	/**
	 * Created with no arguments, so it posts to the looper of the thread that builds the loader,
	 * and every listener callback runs there.
	 */
	final Handler handler = new Handler();

	// Guarded by this loader: the load threads fill it while the main thread empties it.
	public HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public synchronized void distoryDrawable() {
		Set<String> keyset = imageCache.keySet();
		for (String uri : keyset) {
			SoftReference<Drawable> softReference = imageCache.get(uri);
			Drawable d = softReference.get();
			if (d != null) {
				d.setCallback(null);
				System.gc();
			}

		}
		Iterator<String> it = keyset.iterator();

		while (it.hasNext()) {
			String s = it.next();
			it.remove();
			imageCache.remove(s);
		}
		imageCache.clear();
	}

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	/**
	 * 设置滑动时不进行图片加载的limit位置
	 * 
	 * @param startLoadLimit
	 * @param stopLoadLimit
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range such as (10, 5) is ignored and the previous limits stay. The range is
		// inclusive, so (3, 8) lets positions 3 to 8 load.
		if (startLoadLimit > stopLoadLimit)
			return;
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	/**
	 * 恢复图片加载
	 */
	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	/**
	 * 停止所有的图片加载
	 */
	public void lock() {
		mAllowLoad = false;
		// firstLoad stays false after unlock(), so from then on only positions inside the load
		// limits are fetched until restore() is called.
		firstLoad = false;
	}

	/**
	 * 解锁图片加载，唤醒所有等待中的图片加载线程
	 */
	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							lock.wait();// 加锁的线程在此处停止了
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
				if (mAllowLoad && firstLoad) {
					loadImage(imageUrl, t, listener);
				}

				if (mAllowLoad && t <= mStopLoadLimit
						&& t >= mStartLoadLimit) {
					loadImage(imageUrl, t, listener);
				}

			}
		}).start();
	}

	private void loadImage(final String mImageUrl, final Integer mt, final OnImageLoadListener mListener) {
		SoftReference<Drawable> softReference;
		synchronized (this) {
			softReference = imageCache.get(mImageUrl);
		}
		if (softReference != null) {
			final Drawable d = softReference.get();
			if (d != null) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mAllowLoad) {
							mListener.onImageLoad(mt, d);
						}
					}
				});
				return;
			}
		}
		try {
			Bitmap bm = BitmapDownloaderTask.loadImageFromUrl(mImageUrl, 1);
			if (bm != null) {
				final Drawable d = new BitmapDrawable(bm);
				if (d != null) {
					synchronized (this) {
						imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mAllowLoad) {
							mListener.onImageLoad(mt, d);
						}
					}
				});
			}
		} catch (Exception e) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onError(mt);
				}
			});
			e.printStackTrace();
		}

	}

}
