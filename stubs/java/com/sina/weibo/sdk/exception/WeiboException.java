// Stand-in for the Sina Weibo SDK WeiboException: a failure reported by the Weibo service.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
