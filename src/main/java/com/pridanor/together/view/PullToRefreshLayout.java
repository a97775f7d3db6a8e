package com.pridanor.together.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RefreshableView with a listener that gets this layout, and a finishRefresh that takes the result
 * (0 success, 1 failure), which is not shown.
 */
public class PullToRefreshLayout extends RefreshableView {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				listener.onRefresh(PullToRefreshLayout.this);
			}
		});
	}

	public void finishRefresh(int result) {
		finishRefresh();
	}
}
