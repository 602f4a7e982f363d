// Stand-in for the Sina Weibo SDK WebpageObject: keeps the web page to share (id, texts, link); the thumbnail is dropped.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	public void setThumbImage(Bitmap thumbImage) {
	}
}
