/*
 * Draws a circular gauge: a background arc of 260 degrees starting at 140 degrees and a foreground
 * arc covering progress percent of it, with optional centered percentage text. Attributes from the
 * CircleProgress styleable set the colors, text size and starting progress; a text size of 0 hides
 * the text. Progress changes either directly or through ProgressAnimation, which calls setProgress
 * on each frame and keeps animating current. onMeasure and onSizeChanged keep the view and its arc
 * bounds square.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brareno.watch.activity.R;

public class ProgressView extends View {
	private Paint backgroundPaint;
	private Paint arcPaint;
	private Paint textPaint;
	private int foregroundColor;
	private int backgroundColor;

	private float progress;
	private float startAngle;
	private float angleRange;
	private float textSize;

	private int initialValue = -1;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);

		initPaints();
	}

	private void initPaints() {
		arcPaint = new Paint();
		backgroundPaint = new Paint();
		textPaint = new Paint();
		float size = getResources().getDimension(R.dimen.strokeWidth);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(foregroundColor);
		arcPaint.setStrokeCap(Cap.ROUND);
		arcPaint.setStrokeWidth(size);

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStrokeCap(Cap.ROUND);
		backgroundPaint.setStrokeWidth(size);

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeCap(Cap.ROUND);
		textPaint.setTextSize(textSize);
		// textWidth is recomputed on every progress change because the digit count varies;
		// textOffset, the font's bottom plus top, shifts the baseline so the text centers
		// vertically.
		textWidth = textPaint.measureText((int) (progress) + "%");
		FontMetrics fm = textPaint.getFontMetrics();
		textOffset = fm.bottom + fm.top;
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgress);

		foregroundColor = array.getColor(R.styleable.CircleProgress_foregroundColor, Color.rgb(10, 20, 220));
		backgroundColor = array.getColor(R.styleable.CircleProgress_backgroundColor, Color.rgb(200, 200, 200));
		startAngle = array.getFloat(R.styleable.CircleProgress_startAngle, 160);
		angleRange = array.getFloat(R.styleable.CircleProgress_angleRange, 540 - startAngle * 2);
		textSize = array.getDimension(R.styleable.CircleProgress_textSize, 0);
		progress = array.getInt(R.styleable.CircleProgress_progress, 0);

		setWithText(textSize == 0 ? false : true);

		array.recycle();
	}

	private void setProgress(float value) {
		progress = value;
		textWidth = textPaint.measureText((int) (progress) + "%");
		invalidate();
	}

	/**
	 * With animation, any running one is cleared and replaced, starting from the current rounded
	 * progress; without it, negative values are ignored.
	 */
	public void updateProgress(float progress, boolean withAnim) {
		if (withAnim) {
			if (animating) {
				clearAnimation();
			}
			ProgressAnimation anim = new ProgressAnimation(progress);
			startAnimation(anim);
			animating = true;
		} else {
			if (progress >= 0) {
				this.progress = progress;
				textWidth = textPaint.measureText((int) this.progress + "%");
				invalidate();
			}
		}
	}

	/**
	 * Rounds half up: 49.5 gives 50.
	 */
	public int getProgress() {
		return (int) (progress + 0.5f);
	}

	RectF arcBounds = new RectF();
	float textWidth;
	float textOffset;
	private boolean showText = false;

	private boolean animating = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(arcBounds, 140, 260, false, backgroundPaint);
		// Scales 0..100 to 0..260 degrees: progress 50 sweeps 130.
		canvas.drawArc(arcBounds, 140, progress * 260 / 100, false, arcPaint);
		if (showText) {
			// The vertical position uses the width because the arc bounds are square.
			canvas.drawText((int) progress + "%", (getWidth() - textWidth) / 2,
					(getWidth()- textOffset) / 2,
					textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		MeasureSpec.getMode(widthMeasureSpec);
		// When the height is only bounded, it is remeasured to equal the measured width, making
		// the view square.
		if (heightMode == MeasureSpec.AT_MOST) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					getMeasuredWidth(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
			int left = getPaddingLeft();
			int right = getPaddingRight();
			int top = getPaddingTop();
			int bottom = getPaddingBottom();

			// The bottom edge is taken from w, not h, so the arc stays circular.
			arcBounds.set(left, top, w - right, w - bottom);
		}
	}

	public class ProgressAnimation extends Animation {
		/**
		 * Captured when the animation is built, rounded by getProgress.
		 */
		float startProgress = getProgress();
		float toProgress;

		public ProgressAnimation(float toProgress) {
			this.toProgress = toProgress;
			float diff = Math.abs(toProgress - startProgress);
			// Duration grows with the square root of the distance: 25 points take 1000 ms and 100
			// take 2000 ms; below 1 point the default duration stays.
			if (diff >= 1) {
				setDuration((long) (200 * Math.sqrt(diff)));
			}
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			float angle = (startProgress + (toProgress - startProgress)
					* interpolatedTime);
			setProgress(angle);

			// animating clears on the last frame or on cancel.
			if (interpolatedTime == 1) {
				animating = false;
			}
		}

		@Override
		public void cancel() {
			super.cancel();
			animating = false;
		}

		@Override
		public void start() {
			super.start();
			animating = true;
		}
	}

	/**
	 * Jumps straight to the value without animation; negative values are ignored.
	 */
	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setWithText(boolean showText) {
		this.showText = showText;
	}
}
