/*
 * Keeps the HorizontalScrollView with id horizontal_scroll_view in every visible row at the same
 * horizontal position as a separate header view. Horizontal drags found in dispatchTouchEvent go
 * to a GestureDetector: onScroll scrolls the header, and onFling starts a Scroller that
 * FlingRunnable steps. Each step copies the header's x into the rows. The header's own scroll
 * listener and the list's onScrollChanged also resync the rows, which catches rows shown after a
 * vertical scroll. setmListHead has to be called first, because these paths read listHead without
 * a null check.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Scroller;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.view.HorizontalScrollChangeView;

public class HorizontalListView extends ListView {

    private float downX;
    private float downY;
    /**
     * Never changed in this class; while it is false, drags and flings also move the rows.
     */
    private Boolean suppressSync = false;
    private int flingStart = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private FlingRunnable flingRunnable;
    private int minFlingVelocity;
    /**
     * 子物的滚动 与 listview的滚动 都转移到listhead上进行
     */
    private HorizontalScrollChangeView listHead;

    /**
     * An extra margin of 2 dp that the horizontal delta must exceed over the vertical one.
     */
    private int touchSlop = 0;
    /**
     * 0 means undecided and 1 horizontal; reset on each down.
     */
    private int gestureState = 0;

    public HorizontalListView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        touchSlop = ((int) DensityUtil.dpToPx(2));
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        touchSlop = ((int) DensityUtil.dpToPx(2));
    }

    public HorizontalListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        touchSlop = ((int) DensityUtil.dpToPx(2));
    }

    /**
     * After a vertical scroll, newly shown rows take the header's current x.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        syncChildScroll(getOffset());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                // The down also goes to the detector, so onDown stops a fling and later scrolls
                // have a start point.
                gestureDetector.onTouchEvent(ev);
                downX = ev.getX();
                downY = ev.getY();
                gestureState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - downX;
                float deltaY = ev.getY() - downY;
                // Horizontal when |dx| > |dy| + slop; with a 4 px slop, dx 10 and dy 5 qualify (10
                // > 9). Once horizontal, the rest of the gesture stays horizontal.
                if (gestureState == 1 || Math.abs(deltaX) > (Math.abs(deltaY) + touchSlop)) {
                    if (gestureState == 0) {
                        // A single cancel goes to the list when the gesture switches, so it drops
                        // its own tracking.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    gestureState = 1;
                    return gestureDetector.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                // A horizontal up goes only to the detector, which lets onFling fire without the
                // list seeing a tap.
                if(gestureState == 1){
                    return gestureDetector.onTouchEvent(ev);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > minFlingVelocity) {
                flingStart = listHead.getScrollX();
                // The upper bound is the width of the header's first child, or this list's width
                // when the header has no children. The first step runs at once, and FlingRunnable
                // then posts the rest.
                int maxWidth = getWidth();//防止startX比最大值还大导致Scroller有问题
                if (listHead.getChildCount() > 0) {
                    View contentView = listHead.getChildAt(0);
                    if (contentView != null) {
                        maxWidth = contentView.getWidth();
                    }
                }
                scroller.fling(flingStart, 0, (int) (-velocityX), 0, 0, maxWidth, 0, 0);
                if (flingRunnable != null) flingRunnable.run();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A step that is mostly vertical is consumed and moves nothing.
            if(Math.abs(distanceY) > Math.abs(distanceX)){
                return true;
            }
            synchronized (HorizontalListView.this) {
                int newOffset = (int) (listHead.getScrollX() + distanceX);
                listHead.scrollTo(newOffset, 0);
                if (!suppressSync) {
                    syncChildScroll(newOffset);
                }
            }
            return true;
        }
    };


    /**
     * Any scroll of the header, whatever its cause, is copied to the rows.
     */
    private HorizontalScrollChangeView.ScrollViewListener scrollChangeListener = new HorizontalScrollChangeView.ScrollViewListener() {
        @Override
        public void onScrollChanged(HorizontalScrollChangeView scrollView, int x, int y, int oldx, int oldy) {
            if (listHead == null) return;
            int newOffset = listHead.getScrollX();
            syncChildScroll(newOffset);
        }
    };

    private class FlingRunnable implements Runnable {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            // Stops re-posting once computeScrollOffset reports that the fling is over.
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                listHead.scrollTo(newX, 0);
                if (!suppressSync) {
                    syncChildScroll(newX);
                }
                post(this);
            }
        }
    }

    private void syncChildScroll(int newOffset) {
        // 同步所有子Item的横向滚动位置
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every visible child, headers included, must be a ViewGroup that holds a
            // HorizontalScrollView with this id; otherwise a RuntimeException is thrown.
            View view = ((ViewGroup) getChildAt(i)).findViewById(R.id.horizontal_scroll_view);
            if (view != null && view instanceof HorizontalScrollView) {
                if (newOffset != view.getScrollX()) {
                    view.scrollTo(newOffset, 0);
                }
            } else {
                throw new RuntimeException("必须为HorizontalScrollView，且id为horizontal_scroll_view");
            }
        }
    }

    /**
     * Also registers the scroll listener that keeps the rows in line with the header.
     */
    public void setmListHead(HorizontalScrollChangeView listHead) {
        this.listHead = listHead;
        listHead.setScrollViewListener(scrollChangeListener);
    }

    public int getOffset() {
        return listHead.getScrollX();
    }
}
