/*
 * Unless scrolling has been enabled, the pager neither intercepts nor handles touches, so swipes
 * go to its children and never change the page. Pages can still be changed in code with
 * setCurrentItem.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging is off by default and turned on with setScrollEnabled.
 */
public class CustomViewPager extends ViewPager{

	// 是否可以进行滑动
	private boolean scrollEnabled = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if(scrollEnabled){
			return super.onInterceptTouchEvent(arg0);
		}else{
			// Returning false leaves the gesture to the child views.
			return false;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if(scrollEnabled){
			return super.onTouchEvent(arg0);
		}else{
			return false;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	/**
	 * 设置其是否能滑动换页
	 */
	public void setScrollEnabled(boolean enable) {
		this.scrollEnabled = enable;
	}
}
