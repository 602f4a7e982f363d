// Stand-in for the Tencent open SDK Tencent: the QQ share service. It sends nothing: shareToQzone keeps the parameters
// and answers nothing (the listener is never called).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	private static volatile Tencent lastCreated;
	private volatile Bundle lastShareParams;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		Tencent tencent = new Tencent();
		lastCreated = tencent;
		return tencent;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
	}

	/** Stand-in only: the instance made by the last createInstance call, or null. */
	public static Tencent getLastCreated() {
		return lastCreated;
	}

	/** Stand-in only: the Bundle handed to the last shareToQzone, or null. */
	public Bundle getLastShareParams() {
		return lastShareParams;
	}
}
