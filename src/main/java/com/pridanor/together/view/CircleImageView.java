/*
 * ImageView that draws its image clipped to an oval and then strokes a white ring over it. Each
 * constructor sets up the ring paint. onDraw clips the canvas to a rounded rectangle whose corner
 * radii are half the width and half the height, lets ImageView draw the image inside that clip,
 * and draws the ring last so it lies on top.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    Paint paint = new Paint();
    public CircleImageView(Context context) {
        super(context);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    // The ring paint is set up by every constructor.
    private void initPaint() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Path clipPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        // Radii of w/2 and h/2 turn the rectangle into an oval; a 100×100 view gives radii of 50,
        // a circle.
        clipPath.addRoundRect(new RectF(0, 0, w, h), w/2, h/2, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // The clip is still in force, so the outer half of the 5 px stroke is cut away and about
        // 2.5 px of the ring shows inside the edge.
        canvas.drawCircle(w/2,h/2,h/2,paint);
    }
}
