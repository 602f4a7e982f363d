// Stand-in for the Sina Weibo SDK ImageObject: keeps the picture to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	private Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}
}
