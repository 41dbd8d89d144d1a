/*
 * Draws a full ring as the track and then an arc over it, starting at the top and sweeping
 * clockwise in proportion to the progress. setProgress stores the value and asks for a redraw.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class SNBCircleProgressBar extends View {
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SNBCircleProgressBar(Context context) {
        this(context, null);
    }

    public SNBCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the 3dp stroke so the stroke stays inside the view.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x33ffffff);
        canvas.drawOval(oval, paint);
        paint.setColor(0xccffffff);
        // -90 degrees is the top; a progress of 25 gives a sweep of 90 degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}
