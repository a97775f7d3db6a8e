package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripple shown while measuring: every interval a circle grows from the centre and fades out,
 * until the duration is over or stop is called.
 */
public class WaveView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long startTime;
	private long duration;
	private long interval;
	private boolean running = false;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void start(long duration, long interval) {
		this.duration = duration;
		this.interval = interval;
		startTime = SystemClock.uptimeMillis();
		running = true;
		invalidate();
	}

	public void stop() {
		running = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long elapsed = SystemClock.uptimeMillis() - startTime;
		if (!running || elapsed >= duration) {
			running = false;
			return;
		}
		float fraction = (elapsed % interval) / (float) interval;
		paint.setAlpha((int) (255 * (1 - fraction)));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				fraction * Math.min(getWidth(), getHeight()) / 2f, paint);
		postInvalidateOnAnimation();
	}
}
