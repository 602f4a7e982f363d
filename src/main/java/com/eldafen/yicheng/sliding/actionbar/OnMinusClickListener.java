/*
 * Callback PlusMinusLayout invokes when its minus button is clicked.
 */
package com.eldafen.yicheng.sliding.actionbar;

public interface OnMinusClickListener {
	void onMinusClick();
}
