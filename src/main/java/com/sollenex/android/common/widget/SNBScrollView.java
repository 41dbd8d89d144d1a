/*
 * A ScrollView that reports scrolling to two optional listeners: each scroll offset change goes to
 * OnScrollChangedListener, and the first move of each touch gesture goes to OnStartScrollListener.
 * Both are plain fields, and null means no callback. Touch handling otherwise keeps ScrollView's
 * behaviour.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SNBScrollView extends ScrollView {

    public SNBScrollView(Context context) {
        super(context);
    }

    public SNBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the framework has applied the new offset; t and oldt are the new and previous
     * vertical scroll, so scrolling down 30px from 100 gives t=130, oldt=100.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChange(int l, int t, int oldl, int oldt);
    }

    public interface OnStartScrollListener {
        void onStartScroll();
    }

    private OnScrollChangedListener scrollChangedListener;

    public OnScrollChangedListener getScrollChangedListener() {
        return scrollChangedListener;
    }

    public void setScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    private OnStartScrollListener startScrollListener;

    public OnStartScrollListener getStartScrollListener() {
        return startScrollListener;
    }

    public void setStartScrollListener(OnStartScrollListener startScrollListener) {
        this.startScrollListener = startScrollListener;
    }

    /**
     * True from the first ACTION_MOVE of a gesture until ACTION_UP or ACTION_CANCEL. It keeps onStartScroll to one
     * call per gesture.
     */
    private boolean scrolling;
    /**
     * Tracking runs before super, so the listener fires ahead of ScrollView handling the first
     * move. Only ACTION_UP and ACTION_CANCEL end a gesture for this purpose.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    if (startScrollListener != null) {
                        startScrollListener.onStartScroll();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                break;
            // Other actions, such as ACTION_DOWN and secondary-pointer events, leave the flag
            // unchanged.
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Only delegates, so dispatch behaves exactly as in ScrollView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }
}
