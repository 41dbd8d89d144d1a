/*
 * Turns two-finger touch movement into zoom ratios for an OnScaleListener. onTouchEvent tracks the
 * distance between the first two pointers, onSpanChanged turns each nonzero change in that
 * distance into a fraction of a screen-width unit, and a pointer lifting or a cancel resets the
 * state and calls onScaleEnd.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.MotionEvent;

public class ScaleDetector {

    private float pixelUnit = 0;
    private int startSpan = 0;
    private int lastSpan = 0;

    private OnScaleListener listener;

    public ScaleDetector(Context context) {
        int screenWidth = DensityUtil2.getScreenWidth(context);
        // Integer division: a 1080-pixel-wide screen gives 135, so a 40-pixel spread reports about
        // 0.30.
        pixelUnit = screenWidth / 8;
    }

    private void reset() {
        startSpan = 0;
        lastSpan = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With fewer than two pointers the state is reset and the event is not consumed, and no
        // onScaleEnd fires from this path.
        if (event.getPointerCount() < 2) {
            reset();
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                reset();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                reset();
                if (listener != null) {
                    listener.onScaleEnd();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int span = getSpan(event);
                // The first move after a reset records startSpan; its diff is 0 and returns early,
                // leaving lastSpan at 0 so the next move is still measured from startSpan.
                if (startSpan == 0) {
                    startSpan = span;
                }
                onSpanChanged(span);
                break;
        }

        return true;
    }

    private void onSpanChanged(int currentSpan) {
        int spanDiff;
        if (lastSpan == 0) {
            spanDiff = currentSpan - startSpan;
        } else {
            spanDiff = currentSpan - lastSpan;
        }
        if (spanDiff == 0) {
            return;
        }

        // Caps a single step at 100 pixels either way, so a jump of 250 reports 100 / pixelUnit.
        if (Math.abs(spanDiff) > 100) {
            if (spanDiff > 0) {
                spanDiff = 100;
            } else {
                spanDiff = -100;
            }
        }

        float ratio = spanDiff / pixelUnit;
        lastSpan = currentSpan;
        if (listener != null) {
            listener.onScale(ratio);
        }
    }

    private int getSpan(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return (int) Math.sqrt(x * x + y * y);
    }

    public void setListener(OnScaleListener listener) {
        this.listener = listener;
    }

    public static interface OnScaleListener {
        public void onScale(float value);
        public void onScaleEnd();
    }
}
