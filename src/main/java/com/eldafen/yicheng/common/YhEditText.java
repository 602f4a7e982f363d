/*
 * An EditText subclass that adds no behaviour and only passes the XML constructor arguments
 * through.
 */
package com.eldafen.yicheng.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框（手机号、密码、姓名），用法同EditText
 */
public class YhEditText extends EditText {

	public YhEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
