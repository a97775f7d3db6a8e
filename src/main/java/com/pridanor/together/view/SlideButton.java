package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A click flips it and tells the listener; setChecked only changes the state shown.
 */
public class SlideButton extends View {

	public interface OnSwitchListener {
		void onSwitch(boolean on);
	}

	private boolean checked;
	private OnSwitchListener switchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isSwitchOn() {
		return checked;
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		if (switchListener != null) {
			switchListener.onSwitch(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// The track is a pill at the right edge; the knob sits at its right end when on.
		track.set(getWidth() - 2 * h, 0, getWidth(), h);
		paint.setColor(checked ? Color.rgb(76, 217, 100) : Color.LTGRAY);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? track.right - h / 2 : track.left + h / 2, h / 2, h / 2 - 2, paint);
	}
}
