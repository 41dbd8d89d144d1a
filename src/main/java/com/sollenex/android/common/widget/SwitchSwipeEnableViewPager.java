/*
 * A ViewPager whose swiping can be switched off. When swipeEnable is false, both touch hooks
 * return false without calling the pager, so drags neither take child touches nor turn pages.
 * Exceptions thrown by ViewPager's own touch handling are caught and reported as not handled.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchSwipeEnableViewPager extends ViewPager {
    private boolean swipeEnable = true;

    public SwitchSwipeEnableViewPager(Context context) {
        super(context);
    }

    public SwitchSwipeEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return swipeEnable && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return swipeEnable && super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
