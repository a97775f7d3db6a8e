/*
 * A ViewPager whose swiping can be switched off. While scrollable is false it neither steals
 * gestures from its children nor pages, yet it still consumes touches that reach it.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的 ViewPager
 */
public class MyViewPager extends ViewPager {

	/**
	 * Starts false, so swiping stays disabled until setScrollable(true) is called.
	 */
	private boolean scrollable;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// When scrolling is off, touches are consumed without paging; onInterceptTouchEvent
		// does not intercept either.
		if (!scrollable) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!scrollable) {
			// Returning false leaves the gesture with the child views.
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
