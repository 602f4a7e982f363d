package com.eldafen.yicheng.common;

import android.util.Log;

/**
 * Debug log with a format string, e.g. d("url: %s", url).
 */
public class MyLog {
	private static final String	TAG	= "yicheng";

	public static void d(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}
}
