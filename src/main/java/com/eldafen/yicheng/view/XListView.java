/*
 * Adds pull-to-refresh and load-more to a ListView: a header whose content height follows the
 * finger, and, after setPullLoadEnable(true), a footer whose hint starts a load when tapped or
 * after an upward pull at the list end. onTouchEvent drives both and calls the IXListViewListener.
 * mRefreshing and mLoading block repeat calls until the owner calls stopRefresh or stopLoadMore.
 * The header is added in init, so it sits at position 0 and adapter rows in callers are shifted by
 * one.
 */
package com.eldafen.yicheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldafen.yicheng.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 一个header（下拉刷新头，位置0），setPullLoadEnable(true)后再加一个footer（加载更多）。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mPullLoad, mRefreshing, mLoading, mPulling;
	private float mLastY = -1, mFooterPull;
	private int mThreshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The refresh and load thresholds are 60 dp in pixels, e.g. 120 px at density 2.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added with no data and unselectable, so taps on it give no item click.
		addHeaderView(header, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// The footer is added only while the list has no footer; disabling only hides the hint and
		// leaves the footer row, so row counts stay the same.
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false);
		}
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing up past closed just keeps the header hidden.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Does nothing unless load-more is enabled and no load is running; stopLoadMore clears
		// mLoading.
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// mLastY is -1 after each release, so a gesture whose press never arrived here starts from
		// its first seen point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger while the top row is shown and the move is downward,
			// or while the header is open so that upward moves shrink it; no pull starts during a
			// refresh.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || getHeaderHeight() > 0)) {
				// 下拉：拉出header
				mPulling = true;
				// The height grows by half the finger move, e.g. a 200 px drag down opens the
				// header 100 px.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				mHeaderHint.setText(getHeaderHeight() > mThreshold ? "松开刷新数据" : "下拉刷新");
				// Keeps the list at its top so the header grows instead of the list scrolling, and
				// the early return keeps ListView from scrolling too.
				setSelection(0);
				return true;
			}
			// Upward moves while the last row is shown add to mFooterPull, e.g. three moves of -30
			// make 90.
			if (mPullLoad && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				mFooterPull -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// Only a lift past the threshold refreshes, holding the header at threshold height
				// while it runs; a cancel or a short pull closes it.
				if (getHeaderHeight() > mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					setHeaderHeight(mThreshold);
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// A pull past the threshold at the list end loads once per gesture, e.g. a 90 px pull
			// against 60 px at density 1.
			if (mFooterPull > mThreshold) {
				startLoadMore();
			}
			mFooterPull = 0;
			if (mPulling) {
				// 下拉结束，不当作点击列表项
				mPulling = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
