package com.eldafen.yicheng.weibo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Ends a Weibo sign-in. There is no Weibo service to tell, so the session ends here and the
 * listener gets the answer {"result":"true"} (or a WeiboException when there was no session).
 */
public class LogoutAPI {
	private Oauth2AccessToken	mAccessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void logout(RequestListener listener) {
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("no Weibo session"));
			return;
		}
		mAccessToken.setToken(null);
		listener.onComplete("{\"result\":\"true\"}");
	}
}
