package com.eldafen.yicheng.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Pictures kept as files by URL, in yehe_media/cache on external storage (beside
 * BitmapCircularTask's cache), so they show again without the network.
 */
public class FileCache {
	private static FileCache	instance;
	private final File			dir;

	private FileCache() {
		dir = new File(new File(Environment.getExternalStorageDirectory(), "yehe_media"), "cache");
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/** The cached picture of url, or null. */
	public Bitmap getBmp(String url) {
		File f = file(url);
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/** Stores bmp for url; a null bitmap is not stored. Returns whether it was written. */
	public boolean savaBmpData(String url, Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(file(url));
			try {
				return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private File file(String url) {
		return new File(dir, Integer.toHexString(String.valueOf(url).hashCode()));
	}
}
