/*
 * Frame layout that classifies each gesture once it has moved more than 10 px. It takes over
 * horizontal drags and keeps the parent from intercepting them, while vertical drags are left to
 * children and the parent. touchState holds the decision for the current gesture (0 undecided, 1
 * horizontal, -1 vertical). ACTION_DOWN in onInterceptTouchEvent resets it and records the start
 * point that onTouchEvent also uses. On release, a horizontal drag longer than 100 px is reported
 * as a left or right slide.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 上下滑动时，上下事件向父容器传递，左右滑动时事件自己处理
 * 实现横向滑动手势支持
 */
public class SlideLayout extends FrameLayout {

    private int touchState = 0;
    private float downX;
    private float downY;

    private OnSlideListener slideListener;


    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Horizontal movement is tested first, so a diagonal move beyond 10 px on both axes counts
        // as horizontal. Once decided, later moves return the same answer without measuring again.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState == 0) {
                    if (Math.abs(event.getX() - downX) > 10) {
                        // This stops the parent, such as a vertical scroller, from taking the rest
                        // of this horizontal gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        touchState = 1;
                        return true;

                    } else if (Math.abs(event.getY() - downY) > 10) {
                        touchState = -1;
                        return false;
                    }
                } else if (touchState == 1) {
                    return true;

                } else if (touchState == -1) {
                    return false;
                }
                break;
        }


        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // This repeats the classification for gestures no child consumed, because those arrive
        // here directly instead of passing through the MOVE branch of onInterceptTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_MOVE && touchState == 0) {
            if (Math.abs(event.getX() - downX) > 10) {
                getParent().requestDisallowInterceptTouchEvent(true);
                touchState = 1;
            } else if (Math.abs(event.getY() - downY) > 10) {
                touchState = -1;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 让父容器恢复对其拦截的控制权
            getParent().requestDisallowInterceptTouchEvent(false);

            // A dx of 150 fires onSlideRight, -150 fires onSlideLeft, and 80 fires nothing.
            float dx = event.getX() - downX;
            if (touchState == 1 && Math.abs(dx) > 100) {
                if (slideListener != null) {
                    if (dx > 0) {
                        slideListener.onSlideRight();
                    } else {
                        slideListener.onSlideLeft();
                    }
                }
                return true;
            }

        }

        // It always returns true so this view keeps receiving the gesture after ACTION_DOWN.
        return true;
    }

    public interface OnSlideListener {
        void onSlideLeft();
        void onSlideRight();
    }
}
