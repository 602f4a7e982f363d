// Replacement for the quavetia utils PhoneHelper: reads whether the device has a connected active network.
package com.quavetia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PhoneHelper {
	@SuppressWarnings("deprecation")
	public static boolean getNetActiveState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
