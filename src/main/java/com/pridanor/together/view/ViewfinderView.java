package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scanner overlay: darkens the view around a centred square frame and, after a decode, shows the
 * scanned image inside the frame.
 */
public class ViewfinderView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect frame = new Rect();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Clears the scanned image, back to the empty frame. */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame side is 5/8 of the shorter side of the view.
		int side = Math.min(width, height) * 5 / 8;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, null);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame, paint);
	}
}
