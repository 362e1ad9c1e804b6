/*
 * Draws a progress ring as an arc over whatever background the view has. The sweep is the stored
 * progress as a share of MAX. setProgress stores the value and asks for a redraw; onDraw reads it
 * back and draws the arc with one stroke paint set up in the constructor.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn clockwise from the top over the view's background, its length the progress out
 * of 100. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    /**
     * A stroke of 3dp in one fixed opaque color, set in the constructor; the width is also used to
     * inset the ring.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        // Goes through the two-argument constructor so the paint setup also runs here.
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF5A5F);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate, unlike invalidate, may be called off the UI thread, which is what lets
        // setProgress be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the outer edge of the ring inside the view.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Starts at -90 degrees because 0 degrees points to the right; progress 25 gives a sweep
        // of 90 degrees, a quarter ring from top to right.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
