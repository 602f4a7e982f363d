package com.eldafen.yicheng.common;

import android.graphics.drawable.Drawable;

/**
 * SyncImageLoader1 for rows that show two pictures (a photo and a cover): the same load limits,
 * lock and cache, with a listener that receives both drawables.
 */
public class SyncImageLoader extends SyncImageLoader1 {

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable photo, Drawable cover);

		public void onError(Integer t);
	}
}
