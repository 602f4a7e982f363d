/*
 * A ListView built from XML that adds one ImageView as its only header, so the first row always
 * shows a picture. Callers set the bitmap and a click handler on that header through the two
 * public methods.
 */
package com.eldafen.yicheng.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 酒店详情列表：第一行（唯一的header）显示酒店图片
 */
public class ImgListView extends ListView {

	private ImageView mImage;

	public ImgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImage.setBackgroundColor(0xFFDDDDDD);
		// The height is 180 dp converted to pixels. At density 2.0 the header is 360 px tall.
		int height = (int) (180 * context.getResources().getDisplayMetrics().density);
		mImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// Passing false makes the header unselectable, so only its own click listener reacts to
		// it. Item positions in item click callbacks still count it as row 0.
		addHeaderView(mImage, null, false);
	}

	/** 点击酒店图片 */
	public void setOnImageClickListener(View.OnClickListener listener) {
		mImage.setOnClickListener(listener);
	}

	/** 显示酒店图片（bmp为null时留空） */
	public void setImageDrawable(Bitmap bmp) {
		mImage.setImageBitmap(bmp);
	}
}
