/*
 * Callback PlusMinusLayout invokes when its plus button is clicked.
 */
package com.eldafen.yicheng.sliding.actionbar;

public interface OnPlusClickListener {
	void onPlusClick();
}
