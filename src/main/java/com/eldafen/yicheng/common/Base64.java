package com.eldafen.yicheng.common;

/**
 * Base64 text of bytes in one line, as the upload form expects it.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
