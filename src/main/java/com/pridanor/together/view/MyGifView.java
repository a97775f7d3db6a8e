/*
 * An ImageView that plays a Movie, when one is set, by drawing the frame for the elapsed time and
 * then requesting another draw.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyGifView extends ImageView {

	private Movie movie;
	private long startTime = 0;

	private void drawFrame(Canvas canvas) {
		if (this.movie != null) {
			long curTime = SystemClock.uptimeMillis();
			if (startTime == 0) {
				startTime = curTime;
			}

			int duration = movie.duration();
			// The elapsed time wraps around the movie's length, so with a 1000 ms movie and 2350
			// ms elapsed it shows the frame at 350 ms.
			int curPos = (int) ((curTime - startTime) % duration);

			movie.setTime(curPos);
			movie.draw(canvas, 0, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (movie != null) {
			drawFrame(canvas);
			// Asks for another draw right away, which keeps the movie running for as long as it is
			// set.
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (movie != null) {
			this.setMeasuredDimension(800, 100);
			this.setMinimumWidth(500);
		}
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
