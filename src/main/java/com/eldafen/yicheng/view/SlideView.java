/*
 * Makes a list row that a horizontal drag scrolls left to reveal a delete area. The hosting list
 * feeds each touch to onRequireTouchEvent, which decides once per gesture between sliding and
 * vertical scrolling, follows the finger while sliding and snaps open or shut on release,
 * reporting the start, open and closed states to the OnSlideListener.
 */
package com.eldafen.yicheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldafen.yicheng.R;

/**
 * 可横滑删除的列表行：左边是内容（setContentView），向左滑露出右边的删除区（R.id.holder）。
 * 触摸由ListViewCompat通过onRequireTouchEvent转来。
 */
public class SlideView extends LinearLayout {

	/** onSlide的status：已收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** onSlide的status：开始横滑 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** onSlide的status：已滑开，删除区可见 */
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View v, int status);
	}

	private ViewGroup mContent;
	private View mHolder;
	private OnSlideListener mListener;
	private int mTouchSlop, mStartScroll;
	private float mDownX, mDownY;
	private boolean mDragging, mLocked;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The merged layout supplies the content container and the holder that the lookups below
		// depend on.
		inflate(context, R.layout.slide_view_merge, this);
		mContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		mContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mListener = listener;
	}

	/** 收起删除区 */
	public void shrink() {
		scrollTo(0, 0);
	}

	/** 处理一次触摸，正在横滑时返回true（此时列表不应再处理） */
	public boolean onRequireTouchEvent(MotionEvent ev) {
		// dx is measured from the press, so on ACTION_DOWN it still refers to the previous press
		// and goes unused.
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Keeping the scroll at the press lets a drag on an already open row continue from its
			// open offset.
			mStartScroll = getScrollX();
			mDragging = false;
			mLocked = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mDragging && !mLocked) {
				// The gesture commits once: sliding when the move passes the touch slop and is
				// more than twice the vertical move, e.g. dx 40 and dy 15; a vertical move past
				// the slop first locks sliding out until the next press.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
					mDragging = true;
					notifySlide(SLIDE_STATUS_START_SCROLL);
				} else if (Math.abs(dy) > mTouchSlop) {
					mLocked = true;
				}
			}
			if (mDragging) {
				// A left drag gives a negative dx and scrolls right, clamped between 0 and the
				// holder width; e.g. holder 200, start 0 and dx -250 give 200.
				scrollTo(Math.max(0, Math.min(mHolder.getWidth(), mStartScroll - (int) dx)), 0);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// Snaps open when more than half the holder shows, e.g. 120 of 200, otherwise shut; a
			// cancel snaps the same way.
			boolean open = getScrollX() > mHolder.getWidth() / 2;
			scrollTo(open ? mHolder.getWidth() : 0, 0);
			notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			return true;
		// Other actions, such as a second pointer, are claimed only while sliding.
		default:
			return mDragging;
		}
	}

	private void notifySlide(int status) {
		if (mListener != null) {
			mListener.onSlide(this, status);
		}
	}
}
