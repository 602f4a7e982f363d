// Stand-in for the Sina Weibo SDK WeiboShareException: a share environment that cannot share.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {
	public WeiboShareException(String message) {
		super(message);
	}
}
