/*
 * Loads an image by URL off the main thread and shows it, with rounded corners, as an ImageView's
 * background. loadImageFromUrl first looks in a yehe_media folder on external storage for a file
 * named after the URL's tail. A hit is decoded at inSampleSize 3; a miss is downloaded into
 * memory, decoded at a sample size derived from its height, and written back to that file.
 * Failures are printed and yield null, which onPostExecute skips.
 */
package com.eldafen.yicheng.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapCircularTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Held weakly so a pending download does not keep a discarded view in memory; the view is
	 * looked up again once loading ends.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public BitmapCircularTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL is used, with a target height of 100 pixels.
		return loadImageFromUrl(params[0], 100);
	}

	public static Bitmap loadImageFromUrl(String pic_value, int height) {
		Bitmap bmp = null;
		if (pic_value == null) {
			return bmp;
		}
		File path = Environment.getExternalStorageDirectory();
		Log.i("--------", "-------------path--------------" + path + "-------------" + Environment.getDataDirectory() + "---------------" + Environment.getRootDirectory());
		String sdcardpath = path.getPath();
		Log.i("--------", "-------------sdcardpath--------------" + sdcardpath);
		String picpath = sdcardpath + File.separator + "yehe_media";
		File fpath = new File(picpath);
		if (!fpath.exists()) {
			fpath.mkdir();
		}
		// cached file name is taken from the tail of the url
		String madePicName = "";
		if (pic_value.endsWith(".jpg") || pic_value.endsWith(".png") || pic_value.endsWith(".bmp")) {
			// Keeps the last 17 characters, i.e. 13 before a 4-character extension, as in
			// 1234567890123.jpg; a URL shorter than that makes substring throw. Any other ending
			// leaves the name empty, so filename is the folder itself, isFile() fails and nothing
			// is written.
			madePicName = pic_value.substring(pic_value.length() - 17, pic_value.length());
		} else if (pic_value.endsWith(".jpeg")) {
			madePicName = pic_value.substring(pic_value.length() - 18, pic_value.length());
		}
		String filename = picpath + File.separator + madePicName;
		File f = new File(filename);
		if (f.isFile()) {
			InputStream is = null;
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// Cached images are decoded with a fixed sample size of 3 whatever height was asked
			// for.
			opts.inSampleSize = 3;
			try {
				bmp = BitmapFactory.decodeStream(is, null, opts);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bmp;
		}
		InputStream is = null;
		ByteArrayOutputStream outstream = null;
		byte[] data = null;
		try {
			URL pic_url = new URL(pic_value);
			is = (InputStream) pic_url.getContent();
			BufferedInputStream inStream = new BufferedInputStream(is, 4096);
			outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
			outstream.close();
			inStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A download that fails partway is neither decoded nor cached.
			outstream = null;
			e.printStackTrace();
		}
		if (outstream == null) {
			return null;
		}
		data = outstream.toByteArray();
		int be = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts; the second decode fills in pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inJustDecodeBounds = false;
		// Sample size is the image height over the target, truncated and clamped to 1..3: with
		// height 100, 80 px gives 0 then 1, 250 px gives 2, and 450 px gives 4 then 3.
		be = (int)((float)opts.outHeight / height);
		Log.i("----be-------", "-----------------be-----------" + be);
		if (be <= 0){
			be = 1;
		}else if(be > 3){
			be = 3;
		}
		opts.inSampleSize = be;
		// Create bitmap from byte array
		try {
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// Bytes that are no image (an error page) leave no cache file.
			if (bmp == null) {
				return null;
			}

			File dirFile = new File(picpath); // 目录转化成文件夹
			if (!dirFile.exists()) { // 如果不存在，那就建立这个文件夹
				dirFile.mkdir();
			}
			File myCaptureFile = new File(filename);
			try {
				// The file receives the downsampled bitmap re-encoded, not the downloaded bytes,
				// so later cache hits start from the reduced image.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// The format follows the url's extension: JPEG at quality 80 for .jpg and .jpeg,
				// lossless PNG for .png and .bmp.
				if (pic_value.endsWith(".jpg")) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				} else if (pic_value.endsWith(".png")) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
				} else if (pic_value.endsWith(".bmp")) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
				} else if (pic_value.endsWith(".jpeg")) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				}
				try {
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError while decoding leaves bmp null, so null is returned.
			System.gc();
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null)
			return;
		// Runs on the main thread; the radius 180 is passed to Utils.toRoundCorner and the result
		// becomes the view's background, not its image source.
		Drawable bd = new BitmapDrawable(Utils.toRoundCorner(bitmap, 180));
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setBackgroundDrawable(bd);
			}
		}
		// The original bitmap is recycled even if the view is gone; only the drawable built from
		// toRoundCorner's result stays in use.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
