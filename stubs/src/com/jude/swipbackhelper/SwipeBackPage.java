// Stand-in for SwipeBackHelper's SwipeBackPage (com.jude, not served).
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SwipeBackHelper's SwipeBackPage (com.jude, not served): once attached, a drag from the
 * left edge moves the activity's content right; let go past half the width, the activity finishes.
 */
public class SwipeBackPage {

    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean enabled = true;
    private float sensitivity = 0.5f;
    private int edgeSize = -1;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        enabled = enable;
        return this;
    }

    /** Here, the part of the width, from the left, where a swipe may start. */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        edgeSize = -1;
        return this;
    }

    /** The edge, in pixels, where a swipe may start. */
    public SwipeBackPage setSwipeEdge(int edge) {
        edgeSize = edge;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout();
        layout.addView(content);
        decor.addView(layout, 0);
    }

    private class SwipeLayout extends FrameLayout {

        private float downX;
        private boolean dragging;

        SwipeLayout() {
            super(activity);
        }

        private View content() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enabled) {
                return false;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                int edge = edgeSize >= 0 ? edgeSize : (int) (getWidth() * sensitivity);
                dragging = downX <= edge;
                if (dragging) {
                    for (SwipeListener l : listeners) {
                        l.onEdgeTouch();
                    }
                }
                return false;
            }
            return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 8;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) {
                return super.onTouchEvent(ev);
            }
            int px = (int) Math.max(0, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    move(px);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // Only the distance decides here, and the content jumps straight to the edge;
                    // the library's layout also closes on a rightward fling and slides the content
                    // there.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && px > getWidth() / 2) {
                        move(getWidth());
                        for (SwipeListener l : listeners) {
                            l.onScroll2Close();
                        }
                        activity.finish();
                    } else {
                        move(0);
                    }
                    break;
            }
            return true;
        }

        private void move(int px) {
            content().setTranslationX(px);
            for (SwipeListener l : listeners) {
                l.onScroll(getWidth() == 0 ? 0 : (float) px / getWidth(), px);
            }
        }
    }
}
