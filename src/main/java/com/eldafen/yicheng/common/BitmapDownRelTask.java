package com.eldafen.yicheng.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Loads a picture off the UI thread (through BitmapCircularTask's cache) and sets it as a
 * RelativeLayout's background. The layout is held weakly.
 */
public class BitmapDownRelTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<RelativeLayout>	layoutReference;

	public BitmapDownRelTask(RelativeLayout layout) {
		layoutReference = new WeakReference<RelativeLayout>(layout);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// A background picture: decoded with less subsampling than BitmapCircularTask's avatars.
		return BitmapCircularTask.loadImageFromUrl(params[0], 300);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		RelativeLayout layout = layoutReference.get();
		if (bitmap != null && layout != null) {
			layout.setBackgroundDrawable(new BitmapDrawable(layout.getResources(), bitmap));
		}
	}
}
