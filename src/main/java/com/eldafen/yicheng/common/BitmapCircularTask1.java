/*
 * Downloads and caches an image by URL on a background thread, then sets it with slightly rounded
 * corners as an ImageView's background. loadImageFromUrl checks the yehe_media folder on external
 * storage for a file named from the URL's last characters. A hit is decoded at full size; a miss
 * is fetched into memory, decoded at a reduced sample size and re-encoded into that file.
 * BitmapCircularTask uses the same folder and names, so a file cached by either class is read by
 * the other.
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

public class BitmapCircularTask1 extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Weak, so an ImageView dropped while the task runs can still be collected; onPostExecute
	 * checks for that.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public BitmapCircularTask1(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Uses only params[0]; 100 is the target height for sampling.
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
			// Each call creates the folder if missing; mkdir creates only its last level.
			fpath.mkdir();
		}
		// cached file name is taken from the tail of the url
		String madePicName = "";
		if (pic_value.endsWith(".jpg") || pic_value.endsWith(".png") || pic_value.endsWith(".bmp")) {
			// Takes 17 trailing characters, 18 for .jpeg, so the extension plus the 13 before it;
			// e.g. a URL ending abc1234567890123.png caches as 1234567890123.png. URLs with other
			// endings get an empty name, never match a file and are never saved.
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
			// Cache hits are decoded at full resolution, whatever height was asked for.
			opts.inSampleSize = 1;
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
		// Both a malformed URL and a failed read leave outstream null, so nothing is decoded or
		// cached.
		if (outstream == null) {
			return null;
		}
		data = outstream.toByteArray();
		int be = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inJustDecodeBounds = false;
		// Height over target, truncated: with height 100, 80 px gives 0 and becomes 1, 250 px
		// gives 2, 350 px keeps 3, and 450 px gives 4, which is set to 2.
		be = (int)((float)opts.outHeight / height);
		Log.i("----be-------", "-----------------be-----------" + be);
		if (be <= 0){
			be = 1;
		}else if(be > 3){
			be = 2;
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
				// The file receives the sampled bitmap re-encoded, not the raw download, so a
				// later cache hit starts from the reduced image.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// JPEG at quality 80 for .jpg and .jpeg, lossless PNG for .png and .bmp.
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
			// Running out of memory while decoding leaves bmp null, so the method returns null.
			System.gc();
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null)
			return;
		// Runs on the main thread; radius 5 goes to Utils.toRoundCorner, and the result is set as
		// the view's background.
		Drawable bd = new BitmapDrawable(Utils.toRoundCorner(bitmap, 5));
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setBackgroundDrawable(bd);
			}
		}
		// The source bitmap is recycled whether or not the view still exists; only the drawable
		// made from toRoundCorner's result is kept.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
