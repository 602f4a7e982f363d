// Stand-in for the Sina Weibo SDK WeiboMultiMessage: a share carrying an image and a media object side by side.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
