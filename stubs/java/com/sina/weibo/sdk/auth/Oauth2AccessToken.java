// Stand-in for the Sina Weibo SDK Oauth2AccessToken: a Weibo sign-in; there is no session until a token is set.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private String token = "";

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public boolean isSessionValid() {
		return token.length() > 0;
	}
}
