/*
 * Gives single-pointer access to a MotionEvent. obtain first tries the
 * MotionEventWrapperMultiTouch subclass and falls back to this base wrapper when that throws
 * VerifyError.
 */
package com.sollenex.android.common.widget;

import android.view.MotionEvent;

public class MotionEventWrapper {

    protected MotionEvent event;

    protected MotionEventWrapper(MotionEvent event) {
        this.event = event;
    }

    public static MotionEventWrapper obtain(MotionEvent event) {
        try {
            return new MotionEventWrapperMultiTouch(event);
        } catch (VerifyError e) {
            return new MotionEventWrapper(event);
        }
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    /**
     * Index 0, or any non-positive index, returns the primary pointer's X; positive indexes throw
     * IllegalArgumentException.
     */
    public float getXAt(int index) {
        checkPointerIndex(index);
        return getX();
    }

    public float getY() {
        return event.getY();
    }

    public float getYAt(int index) {
        checkPointerIndex(index);
        return getY();
    }

    /**
     * Always reports id 0, consistent with getPointerCount's fixed count of one.
     */
    public int getPointerId(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return 0;
    }

    private void checkPointerIndex(int pointerIndex) {
        if (pointerIndex > 0)
            throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
    }

    public int getPointerCount() {
        return 1;
    }


}
