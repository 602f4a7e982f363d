/*
 * Callback IARActionBar invokes when its back arrow is tapped.
 */
package com.eldafen.yicheng.sliding.actionbar;

public interface OnBackClickListener {
	void onBackClick();
}
