// Stand-in for the Sina Weibo SDK WeiboMessage: a share carrying one media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
