package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring in the round color with an arc of progress (0 to 100) drawn over it in the same color,
 * opaque. Setters may be called from any thread.
 */
public class SuperProgressWheel extends View {

	private int roundColor = Color.LTGRAY;
	private volatile int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();

	public SuperProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		bounds.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		paint.setColor(roundColor);
		canvas.drawArc(bounds, 0, 360, false, paint);
		paint.setColor(roundColor | 0xFF000000);
		canvas.drawArc(bounds, -90, progress * 360 / 100f, false, paint);
	}
}
