// Stand-in for the Tencent open SDK QQAuth: the QQ sign-in. No session exists unless setSessionValid(true) makes one;
// logout ends it.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private static volatile boolean sessionValid;

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	/** Stand-in only: whether a QQ session exists (shared by every instance, as a stored sign-in would be). */
	public static void setSessionValid(boolean valid) {
		sessionValid = valid;
	}
}
