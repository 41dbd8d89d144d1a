/*
 * Horizontal scroll view that reports a tap through a callback only when the gesture did not
 * scroll. ACTION_DOWN records the raw x and clears the scrolled flag, and any scroll change sets
 * it again. ACTION_UP also sets the flag when the finger moved farther than the touch slop, so the
 * listener fires only for still taps.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * 监听自身未发生滑动时的click事件
 */
public class NoClickHorizontalScrollView extends HorizontalScrollView {
    /**
     * Shared between onScrollChanged and onTouchEvent; reset at each ACTION_DOWN.
     */
    boolean scrolled = false;
    OnNoScrollClickListener clickListener;
    /**
     * The platform's touch slop in pixels, scaled for this device.
     */
    private int touchSlop;
    public NoClickHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    public NoClickHorizontalScrollView(Context context) {
        this(context, null);
    }

    public NoClickHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrolled = true;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private float downX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen x, so the measured distance is unaffected by content scrolling under the
            // finger.
            downX = ev.getRawX();
            scrolled = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                scrolled = true;
            }
            // Runs before the base class handles the UP. The event is still passed on afterwards,
            // so scrolling and flinging work as usual.
            if (!scrolled && clickListener != null) {
                clickListener.onNoScrollClick(this);
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnNoScrollClickListener(OnNoScrollClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnNoScrollClickListener {
        void onNoScrollClick(View v);
    }
}
