/*
 * Splits each touch gesture on a list into vertical list scrolling and a horizontal scroll that
 * all rows and a header view share. Move events that are mostly horizontal go only to a
 * GestureDetector. Its onScroll clamps each step to the content range, updates scrollOffset, and
 * scrolls every visible row's scroll area and contentLayout by the same amount. onFling starts a
 * Scroller; computeScroll then runs FlingRunnable, which copies the Scroller position onto the
 * same views until the fling ends. Callers must set contentLayout and scrollLimitedWidth before
 * dragging, and the listener receives every new offset.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.sollenex.android.R;

import java.lang.reflect.Field;

/**
 * Horizontal view.
 * <p/>
 * Important in! customized in the ListView item.
 * the horizontal scroll behavior must in the type of LinearLayout named "scroll_area_ll".
 * <p/>
 * you must call method setFixedFirstColumnWidth in the activity(or fragment).
 * <p/>
 * in order to limited the width,call method setScrollLimitedWidth in the activity.
 * <p/>
 * if you want add transition effect when horizontal scroll. call setOnHorizontalScrollChangedListener in the activity.
 */
public class HorizontalPortfolioListView extends ListView {

    private GestureDetector gestureDetector;
    private FlingRunnable flingRunnable;
    private int minFlingVelocity;
    private Scroller scroller;
    /**
     * Position of the last ACTION_DOWN; each move is measured against it, so the vertical or
     * horizontal choice uses the whole drag, not the last step.
     */
    private float downX;
    private float downY;
    private int fixedFirstColumnWidth;
    /**
     * Horizontal offset shared by every row and by the fling start point; FlingRunnable resets it
     * to the fling end so the next drag continues from there.
     */
    private int scrollOffset = 0;
    private OnHorizontalScrollChangedListener scrollListener;
    public LinearLayout contentLayout;
    /**
     * Cached visible width of the scrolling columns; 0 means not computed yet.
     */
    private int screenWidth;
    /**
     * Total width of the scrollable columns; 0 blocks every drag step in onScroll.
     */
    private int scrollLimitedWidth;

    public HorizontalPortfolioListView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    public HorizontalPortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    public HorizontalPortfolioListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    /**
     * The framework calls this while drawing, so each frame advances a running fling by one step.
     */
    @Override
    public void computeScroll() {
        if (flingRunnable != null)
            flingRunnable.run();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling at once, so the finger takes over from the
                // current offset.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                gestureDetector.onTouchEvent(ev);
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                final float delX = ev.getX() - downX;
                final float delY = ev.getY() - downY;

                //垂直滚动
                if (Math.abs(delY) >= Math.abs(delX)) {
                    return super.dispatchTouchEvent(ev);
                } else {
                    //水平
                    if (Math.abs(delX) > 4f) {
                        // Once the drag passes 4 px sideways, the row must stop looking pressed
                        // and must not fire a long press.
                        resetPressState();
                    }
                    // Horizontal moves go only to the detector, so the ListView never sees them
                    // and does not scroll vertically.
                    return gestureDetector.onTouchEvent(ev);
                }
        }
        // DOWN, UP and CANCEL reach both the detector and the ListView, so taps and item clicks
        // still work.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reaches into AbsListView's private fields by reflection: it removes the pending long-press
     * callback, changes the touch mode, and clears the selector's pressed drawable state. Any
     * failure is ignored.
     */
    private void resetPressState() {
        try {
            Field[] fields = AbsListView.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals("mPendingCheckForLongPress")) {
                    fields[i].setAccessible(true);
                    getHandler().removeCallbacks((Runnable) fields[i].get(this));
                } else if (fields[i].getName().equals("mTouchMode")) {
                    fields[i].setAccessible(true);
                    fields[i].set(this, 3);
                }
            }
            getSelector().setState(new int[]{0});
        } catch (Exception e) {
        }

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
                // The velocity is negated because a leftward swipe (negative velocityX) must
                // increase the offset. The result stays between 0 and scrollLimitedWidth minus the
                // visible width.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, scrollLimitedWidth - getScreenWidth(), 0, 0);

            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The step is vertical-dominant, so the gesture is consumed without any horizontal
            // movement.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }

            //判断
            //1.保证不超出此区域的尽头
            //2.保证不与外面一层小于距离一致
            synchronized (HorizontalPortfolioListView.this) {
                // distanceX is the change since the previous onScroll, positive when the finger
                // moves left. For example, with visible width 800, limit 1200, scrollX 350 and
                // distanceX 100, the sum is 450, and 1250 is over 1200, so delX becomes
                // 1200-800-350=50.
                int delX = (int) distanceX;
                //public int getScrollX() — Return the scrolled left position of this view. This is the left edge of the displayed part of your view. You do not need to draw any pixels farther left, since those are outside of the frame of your view on screen.
                int horizontalScrollX = contentLayout.getScrollX();
                int contentWidth = scrollLimitedWidth;
                int distanceWidth = horizontalScrollX + delX;
                if (distanceWidth < 0) {
                    delX = -horizontalScrollX;
                }
                if ((distanceWidth + getScreenWidth()) > contentWidth) {
                    delX = contentWidth - getScreenWidth() - horizontalScrollX;
                }

                if (scrollLimitedWidth == 0) {
                    delX = 0;
                }

                scrollOffset = scrollOffset + delX;

                // Each row must be a ViewGroup whose child 1 has the id scroll_area_ll; that
                // container's child 1 is the view that gets scrolled.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    if (getChildAt(i) instanceof ViewGroup) {
                        ViewGroup container = (ViewGroup) ((ViewGroup) getChildAt(i)).getChildAt(1);
                        if (container != null && container.getId() == R.id.scroll_area_ll) {
                            View childView = container.getChildAt(1);/*现在规定在这一层，若以后有变在动态改*/
                            if (childView.getScrollX() != scrollOffset) {
                                childView.scrollTo(scrollOffset, 0);
                            }
                        }
                    }
                }
                //更改顶层
                contentLayout.scrollBy(delX, 0);
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(scrollOffset);
                }
            }
            // Requests a new layout pass after each scroll step.
            requestLayout();
            return true;
        }
    };

    private class FlingRunnable implements Runnable {

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            // Returns true while the fling is still moving, and then the runnable reposts itself.
            boolean more = scroller.computeScrollOffset();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (getChildAt(i) instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) ((ViewGroup) getChildAt(i)).getChildAt(1);
                    if (container != null && container.getId() == R.id.scroll_area_ll) {
                        View childView = container.getChildAt(1);/*现在规定在这一层，若以后有变在动态改*/
                        if (childView.getScrollX() != scroller.getCurrX()) {
                            childView.scrollTo(scroller.getCurrX(), 0);
                        }
                        // The header follows the same absolute position, so it stays aligned with
                        // the rows.
                        contentLayout.scrollTo(scroller.getCurrX(), 0);
                    }
                }
            }
            if (scrollListener != null) {
                scrollListener.onScrollChanged(scroller.getCurrX());
            }
            scrollOffset = scroller.getCurrX();
            if (more) {
                HorizontalPortfolioListView.this.post(this);
            }
        }
    }


    /**
     * Computed once, on the first call that finds it 0. The screen width is reduced by the
     * measured width of the first column in list child 1, or by fixedFirstColumnWidth when there
     * is no such child but contentLayout is set.
     */
    public int getScreenWidth() {
        if (screenWidth == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            //减去第一列
            if (getChildAt(1) != null) {
                View headZeroLl = ((ViewGroup) getChildAt(1)).getChildAt(1);
                if (headZeroLl != null && ((ViewGroup) headZeroLl).getChildAt(0) != null) {
                    View view = ((ViewGroup) headZeroLl).getChildAt(0);
                    screenWidth -= view.getMeasuredWidth();
                }
            } else if(contentLayout != null) {
                screenWidth -= fixedFirstColumnWidth;
            }
        }
        return screenWidth;
    }

    /**
     * Sends touches on the header to the same detector, so dragging the header scrolls the rows
     * too. Call this after contentLayout is assigned; before that it does nothing.
     */
    public void bindContentTouch() {
        if (contentLayout != null) {
            contentLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    public void setFixedFirstColumnWidth(int fixedFirstColumnWidth) {
        this.fixedFirstColumnWidth = fixedFirstColumnWidth;
    }

    public void setScrollLimitedWidth(int scrollLimitedWidth) {
        this.scrollLimitedWidth = scrollLimitedWidth;
    }

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnHorizontalScrollChangedListener {
        void onScrollChanged(int scrollX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);/*whether it will intercept children touch event*/
    }
}
