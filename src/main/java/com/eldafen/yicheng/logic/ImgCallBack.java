package com.eldafen.yicheng.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片 回调接口设置 类
 */
public interface ImgCallBack {
	
	/**
	 * 可以给用户返回的结果
	 * @param imageView  需要主界面来转换的父类视图
	 * @param bitmap
	 */
	void resultImgCall(ImageView imageView,Bitmap bitmap);

}
