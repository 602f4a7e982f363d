/*
 * Turns XListView's listener into one refresh callback that receives this list, so a single
 * listener can serve several lists; load-more is ignored and completeRefreshing collapses the
 * header through stopRefresh.
 */
package com.eldafen.yicheng.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的ListView（XListView的下拉头，一个header，无footer）
 */
public class RefreshableListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(RefreshableListView.this);
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/** 刷新完成，收起下拉头 */
	public void completeRefreshing() {
		stopRefresh();
	}
}
