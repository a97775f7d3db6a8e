package com.pridanor.together.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Makes an image view twinkle: while started it shows the added drawables in turn, every 300 ms.
 * Stopped, it shows the default drawable.
 */
public class TwinkleDrawable {

	private static final long FRAME_TIME = 300L;

	private ImageView imageView;
	private ArrayList<Drawable> drawables = new ArrayList<Drawable>();
	private Drawable defaultDrawable;
	private int frame = 0;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			frame = (frame + 1) % drawables.size();
			imageView.setImageDrawable(drawables.get(frame));
			handler.postDelayed(this, FRAME_TIME);
		}
	};

	public TwinkleDrawable(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Adds a frame; the default one is shown at once and whenever twinkling stops.
	 */
	public void addDrawable(Drawable drawable, boolean isDefault) {
		drawables.add(drawable);
		if (isDefault) {
			defaultDrawable = drawable;
			imageView.setImageDrawable(drawable);
		}
	}

	public void start() {
		handler.removeCallbacks(nextFrame);
		if (!drawables.isEmpty()) {
			handler.postDelayed(nextFrame, FRAME_TIME);
		}
	}

	public void stop() {
		handler.removeCallbacks(nextFrame);
		imageView.setImageDrawable(defaultDrawable);
	}

	public void release() {
		handler.removeCallbacks(nextFrame);
		drawables.clear();
	}
}
