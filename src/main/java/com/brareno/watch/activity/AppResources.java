package com.brareno.watch.activity;

/**
 * Resource id arrays read by the library views.
 */
public final class AppResources {

	public static final class Styleable {
		/**
		 * Attributes of the ProgressView gauge, in the order it reads them: foregroundColor,
		 * backgroundColor, startAngle, angleRange, progress, textSize.
		 */
		public static final int[] CircleProgress = R.styleable.CircleProgress;
	}
}
