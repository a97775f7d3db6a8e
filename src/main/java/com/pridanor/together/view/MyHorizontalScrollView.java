/*
 * A horizontal scroller that slides between a left menu, the content and a right menu.
 * setMenuViews must be called before any scroll or touch. onScrollChanged shows one menu and
 * records a snap target from the scroll position. onTouchEvent filters gestures, and when the
 * finger lifts it calls snapToEdge, which smooth-scrolls to that target and updates the menu-out
 * flags. The view starts invisible, and touches are intercepted only while the left menu is out.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	public static class MOVE_DIRECTION {
		public static int LEFT = 1;
		public static int RIGHT = 2;
	}

	private final String tag = "MyHorizontalScrollView";
	private int targetScrollX = 0;
	private int lastScrollX = 0;

	private View leftMenuView;
	private View rightMenuView;
	private Context context;
	private int snapThreshold = 0;

	public static interface SizeCallback {
	}

	private boolean leftMenuOut = false;
	private boolean rightMenuOut = false;

	/**
	 * This value is shared by all instances. Snap targets stop this many pixels short of a menu's
	 * full width.
	 */
	public static int menuOffset = 120;

	public static boolean scrollLocked = false;

	private boolean pressTimeout = false;
	private boolean firstMove = true;
	private MyHorizontalScrollView scrollView;
	private Handler handler = new Handler();
	private Runnable pressRunnable = new Runnable() {

		@Override
		public void run() {
			pressTimeout = true;
		}
	};

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * leftMenuOut is true only for target 0. rightMenuOut is true only when the target equals
	 * measured width plus right menu width minus menuOffset.
	 */
	public void snapToEdge() {

		if (this.targetScrollX == 0) {
			showLeftMenu();
			leftMenuOut = true;
		} else {
			leftMenuOut = false;
		}

		if (targetScrollX == (scrollView.getMeasuredWidth()
				+ rightMenuView.getWidth() - menuOffset)) {
			showRightMenu();
			rightMenuOut = true;
		} else {
			rightMenuOut = false;
		}

		this.scrollView.setDuplicateParentStateEnabled(true);
		this.scrollView.setSmoothScrollingEnabled(true);
		this.scrollView.setScrollContainer(true);
		this.scrollView.smoothScrollTo(targetScrollX, 0);
	}

	void initView(Context context) {
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		this.scrollView = (MyHorizontalScrollView) this;
		this.scrollView.setVisibility(View.INVISIBLE);
	}

	public void setMenuViews(View leftMenuView, View rightMenuView) {
		this.leftMenuView = leftMenuView;
		this.rightMenuView = rightMenuView;
	}

	public void showLeftMenu() {
		if (rightMenuView.isShown()) {
			rightMenuView.setVisibility(View.GONE);
		}

		if (leftMenuView.isShown() == false) {
			leftMenuView.setVisibility(View.VISIBLE);
		}
	}

	public void showRightMenu() {
		if (leftMenuView.isShown()) {
			leftMenuView.setVisibility(View.GONE);
		}

		if (rightMenuView.isShown() == false) {
			rightMenuView.setVisibility(View.VISIBLE);
		}
	}

	public boolean getLeftMenuOut() {
		return leftMenuOut;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getLeftMenuOut()) {
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// With p = left width - menuOffset, say 600 - 120 = 480: scroll 200 snaps to 0 and scroll
		// 300 snaps to 480. Past 480 the right menu shows, and the view snaps to the far right
		// target only beyond 480 plus half of the right menu width less menuOffset.
		if (l < (leftMenuView.getWidth() - menuOffset) / 2) {
			targetScrollX = 0;
			this.showLeftMenu();
		} else if (l > (leftMenuView.getWidth() - menuOffset)) {
			this.showRightMenu();
			if (l > (leftMenuView.getWidth() - menuOffset + (rightMenuView.getWidth() - menuOffset) / 2)) {
				targetScrollX = scrollView.getWidth() + leftMenuView.getWidth()
						- menuOffset;
			} else {
				targetScrollX = leftMenuView.getWidth() - menuOffset;
			}
		} else {
			targetScrollX = leftMenuView.getWidth() - menuOffset;
			this.showLeftMenu();
		}

		lastScrollX = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int curScrollX = (int) ev.getRawX();

		// Gestures that start at the left edge left of snapThreshold are dropped. So are those at
		// twice snapThreshold right of menuOffset.
		if ((lastScrollX == 0) && (curScrollX < snapThreshold)) {
			return false;
		} else if ((lastScrollX == snapThreshold * 2)
				&& (curScrollX > menuOffset)) {
			return false;
		}

		// The first move of a gesture posts pressRunnable 1 ms later, and moves are swallowed
		// until it has run.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (firstMove) {
				handler.postDelayed(pressRunnable, 1);
				firstMove = false;
			}

			if (!pressTimeout) {
				return false;
			}
		}

		// Lifting the finger snaps to the target and resets the press state for the next gesture.
		// The UP event is not passed to the scroller.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			Log.d("MyHorizontalScrollView", "ACTION_UP");

			this.snapToEdge();
			handler.removeCallbacks(pressRunnable);
			pressTimeout = false;
			firstMove = true;
		} else {
			return super.onTouchEvent(ev);
		}

		return false;
	}

}
