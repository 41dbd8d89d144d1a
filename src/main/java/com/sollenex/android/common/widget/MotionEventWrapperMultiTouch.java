/*
 * Passes each pointer query straight to the wrapped MotionEvent's per-pointer methods, so every
 * pointer of a multi-touch gesture can be read by index; the event is held by the
 * MotionEventWrapper superclass. Indexes run from 0 to getPointerCount() - 1, and getPointerId
 * maps an index to the pointer's stable id.
 */
package com.sollenex.android.common.widget;

import android.view.MotionEvent;

/**
 * The MotionEventWrapper that reads every pointer of the event.
 */
public class MotionEventWrapperMultiTouch extends MotionEventWrapper {

    protected MotionEventWrapperMultiTouch(MotionEvent event) {
        super(event);
    }

    @Override
    public float getXAt(int index) {
        return event.getX(index);
    }

    @Override
    public float getYAt(int index) {
        return event.getY(index);
    }

    @Override
    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }
}
