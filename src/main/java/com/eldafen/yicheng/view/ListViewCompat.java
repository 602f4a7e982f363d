/*
 * Lets the touched SlideView row take horizontal swipes: each press records the list position
 * under the finger, header rows included, and keeps that row if it is a SlideView.
 */
package com.eldafen.yicheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 行为SlideView的XListView：记下最后按下的行（Lposition，含header的列表位置），
 * 并把横向滑动交给该行的SlideView。
 */
public class ListViewCompat extends XListView {

	public int Lposition;
	private SlideView mFocusedItem;
	private boolean mSliding;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Lposition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Subtracting the first visible position turns the list position into a child index,
			// e.g. position 11 with 9 first visible is child 2.
			View row = Lposition == INVALID_POSITION ? null : getChildAt(Lposition - getFirstVisiblePosition());
			mFocusedItem = row instanceof SlideView ? (SlideView) row : null;
			mSliding = false;
		}
		if (mFocusedItem != null && mFocusedItem.onRequireTouchEvent(ev)) {
			if (!mSliding) {
				// 开始横滑：列表本身不再处理这次触摸
				mSliding = true;
				// Sent once per slide so the list drops its pressed state and any pending click;
				// mSliding keeps later moves from sending it again.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
