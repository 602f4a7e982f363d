/*
 * Turns XListView's two-callback listener into a single refresh callback. setOnRefreshListener
 * forwards header pulls to the listener and ignores load-more, and onRefreshComplete collapses the
 * header through stopRefresh.
 */
package com.eldafen.yicheng.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的ListView（XListView的下拉头，一个header，无footer）
 */
public class DropDownToRefreshListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public DropDownToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/** 刷新完成，收起下拉头 */
	public void onRefreshComplete() {
		stopRefresh();
	}
}
