/*
 * A RecyclerView that logs each dispatched touch event's coordinates. When setInterceptTouch(true)
 * is in effect, it also asks its nearest ViewPager ancestor not to intercept before handling the
 * event normally.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.sollenex.android.base.util.Logger2;

import java.util.Locale;

public class SNBRecyclerView extends RecyclerView {

    /**
     * While true, the request is repeated on every event, because a ViewGroup clears that flag at
     * each ACTION_DOWN. It is false by default.
     */
    private boolean interceptTouch;

    public SNBRecyclerView(Context context) {
        super(context);
    }

    public SNBRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        Logger2.info("snowball_log", String.format(Locale.CHINA, "x: %f, y: %f", e.getX(), e.getY()));

        if (interceptTouch) {
            // Keep the enclosing ViewPager from intercepting this gesture
            ViewParent parent = this;
            // The do-while steps to the parent before testing, so the search starts above this
            // view; with no ViewPager ancestor the loop ends at null and nothing is requested.
            do {
                parent = parent.getParent();
            } while (parent != null && !(parent instanceof ViewPager));
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.dispatchTouchEvent(e);
    }
}
