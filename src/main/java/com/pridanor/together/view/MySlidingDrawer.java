package com.pridanor.together.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 按 topOffset 计算尺寸的滑动抽屉
 */
public class MySlidingDrawer extends SlidingDrawer implements
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	private Context context;
	private boolean vertical;

	private int topOffset;

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 1 为竖向
		int orientation = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "orientation",
				1);
		// Read as a dimension, so a value such as "10dp" is converted to pixels.
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.topOffset });
		topOffset = a.getDimensionPixelSize(0, 0);
		a.recycle();

		// 设置是否竖向滑动
		vertical = (orientation == 1);

		setOnDrawerOpenListener(this);
		setOnDrawerCloseListener(this);
	}

	@Override
	public void onDrawerClosed() {
		// Requesting layout after open or close lets onMeasure switch between the closed and open
		// size.
		requestLayout();
	}

	@Override
	public void onDrawerOpened() {
		requestLayout();
	}

	/**
	 * We are going to measure the handle and the content view so that based on
	 * the top offset we can compute how big the drawer will be (or for left
	 * drawer, how wide the drawer will be)
	 * 
	 * The rules for computing the total drawer dimension are as follow: The
	 * handle dimensions take precedence, we have to honor them no matter what.
	 * If the drawer is not opened, the total dimension is handle size + top
	 * offset. If the drawer is opened, then our total dimension will be
	 * handle size + top offset + content size
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		View handle = getHandle();
		View content = getContent();

		// The handle is measured first because its size is subtracted from the space given to the
		// content.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		int height = 0;
		int width = 0;
		if (vertical) {
			int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize,
					widthSpecMode);
			int contentHeightSpec = MeasureSpec
					.makeMeasureSpec(heightSpecSize - handle.getMeasuredHeight()
							- topOffset, heightSpecMode);
			content.measure(contentWidthSpec, contentHeightSpec);

			height = isOpened() ? handle.getMeasuredHeight() + topOffset
					+ content.getMeasuredHeight() : handle.getMeasuredHeight()
					+ topOffset;
			int w1 = content.getMeasuredWidth();
			int w2 = handle.getMeasuredWidth();
			width = w2 > w1 ? w2 : w1;
		} else {

			int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize
					- handle.getMeasuredWidth() - topOffset, widthSpecMode);
			int contentHeightSpec = MeasureSpec.makeMeasureSpec(
					heightSpecSize, heightSpecMode);
			content.measure(contentWidthSpec, contentHeightSpec);

			width = isOpened() ? handle.getMeasuredWidth() + topOffset
					+ content.getMeasuredWidth() : handle.getMeasuredWidth()
					+ topOffset;

			int h1 = content.getMeasuredHeight();
			int h2 = handle.getMeasuredHeight();
			height = h1 > h2 ? h1 : h2;
		}

		setMeasuredDimension(width, height);// setMeasuredDimension用来设置计算后的高和宽值。
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
