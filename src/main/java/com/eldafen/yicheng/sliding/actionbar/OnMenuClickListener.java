/*
 * Single-method callback that IARActionBar accepts through setOnMenuClickListener.
 */
package com.eldafen.yicheng.sliding.actionbar;

public interface OnMenuClickListener {
	void onMenuClick();
}
