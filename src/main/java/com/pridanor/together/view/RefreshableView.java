package com.pridanor.together.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container. Each downward drag of at least 60dp, started while the first child is
 * at its top, calls the listener.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener refreshListener;
	private float downY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Nothing is shown while refreshing, so there is nothing to end (the chat page never calls it). */
	public void finishRefresh() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A child still able to scroll up takes the drag itself.
			downY = getChildCount() > 0 && getChildAt(0).canScrollVertically(-1) ? Float.MAX_VALUE : ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (refreshListener != null && ev.getY() - downY >= 60 * getResources().getDisplayMetrics().density) {
				refreshListener.onRefresh(this);
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		// Always taken, so the up event comes back even when no child handles the drag.
		return true;
	}
}
