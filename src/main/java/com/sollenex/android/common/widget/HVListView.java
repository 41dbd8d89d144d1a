/*
 * Keeps one horizontal scroll position shared by every visible row's scroll view and the pinned
 * section, while the list itself still scrolls vertically. dispatchTouchEvent settles each gesture
 * as horizontal or vertical. Horizontal drags go to a GestureDetector: its onScroll moves the
 * offset directly, and its onFling starts a Scroller that ScrollRunnable steps through from
 * computeScroll. The offset lives in a single field for plain adapters and in a map keyed by
 * adapter tag for tagged adapters, so each tag keeps its own position. Rows find their parts
 * through the ids given to the three id setters.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.sollenex.android.base.util.Logger2;

import java.util.HashMap;

/**
 * Horizontal vertical scroll listview.
 * 水平滑动垂直滑动的ListView，包括子list的水平滑动
 */
public class HVListView extends PinnedSectionListView implements HorizontalScrollHost {

    /**
     * Id of the fixed part of a row; its measured width is one term of getScrollMaxDistance.
     */
    private int fixViewId;

    /**
     * Id of the view in each row and in the pinned section that is moved with scrollTo to the
     * current offset.
     */
    private int scrollViewId;

    /**
     * Id of the view whose measured width is subtracted in getScrollMaxDistance.
     */
    private int scrollContainerId;

    /**
     * Touch-down x, compared with each move to pick a direction; reset to 0 on up or cancel.
     */
    private float downX;

    private float downY;

    /**
     * Horizontal offset used when the adapter is not tagged.
     */
    private int offset = 0;

    private Scroller scroller;

    private GestureDetector gestureDetector;

    /**
     * Set once a move passes the 5 px threshold and a direction is chosen; that direction then
     * holds until up or cancel.
     */
    private boolean isDragging;

    /**
     * 0 means undecided, 1 horizontal and 2 vertical; reset to 0 on up or cancel.
     */
    private int touchMode;

    /**
     * Cached measured widths: each one is filled from the first visible row that gives a nonzero
     * width, and this class never clears them.
     */
    private int fixViewWidth;

    private int scrollViewWidth;

    private HorizontalScrollListener horizontalScrollListener;

    private TouchActionListener touchActionListener;


    private int minFlingVelocity;

    private ScrollRunnable scrollRunnable;

    private boolean fullHeight;

    /**
     * Public and not assigned in this class; getHeadScrollX reads it.
     */
    public LinearLayout headView;

    /**
     * Keyed by adapter tag; getCurrentOffset adds 0 for a tag it has not seen yet.
     */
    private HashMap<String, Integer> offsetsByTag = new HashMap<String, Integer>();//记录当前横向滚动的进度

    private int scrollContainerWidth;

    /**
     * Field initializers run before the constructor body, so gestureListener is already set when
     * the detector is built.
     */
    public HVListView(Context context) {
        super(context, null);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        scrollRunnable = new ScrollRunnable();
        gestureDetector = new GestureDetector(context, gestureListener);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }


    /**
     * Touches on visible header views skip all horizontal handling. Other touches are routed by
     * the direction chosen in ACTION_MOVE.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 当我在headerview上面滑动时把消息丢给list本身
        if(getFirstVisiblePosition() < getHeaderViewsCount()){
            // The index points at the last header still on screen: with 2 headers and first
            // visible position 1, it is child 0, the second header.
            View headerChild = getChildAt(getHeaderViewsCount() - getFirstVisiblePosition() - 1);
            if(headerChild == null || (getHeaderViewsCount() != 0 && event.getY() < headerChild.getBottom())){
                return super.dispatchTouchEvent(event);
            }
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Clears the tag state on each new touch, before any offset is read for this
                // gesture.
                resetTagAdapter();
                // Stops a running fling so the finger takes over from the current position.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                downX = event.getX();
                downY = event.getY();
                isDragging = false;
                if (touchActionListener != null) {
                    touchActionListener.onTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = downY = 0;
                isDragging = false;
                if (touchActionListener != null) {
                    touchActionListener.onTouchUp(event);
                }
                getParent().requestDisallowInterceptTouchEvent(false);//touch event返回给parent view继续处理
                // For a horizontal gesture the up event goes only to the detector, so onFling can
                // fire. Returning true keeps the list from also handling it as a tap.
                if (touchMode == 1) {
                    touchMode = 0;
                    gestureDetector.onTouchEvent(event);//MotionEvent.ACTION_CANCEL不能传递到手势监听会有问题
                    return true;//阻止事件继续传递
                } else {
                    touchMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    break;
                }
                // A move must exceed 5 px on either axis. The larger delta sets the direction: dx
                // 8, dy 3 gives horizontal. Equal deltas leave it undecided, and the next move
                // checks again.
                if (Math.abs(downX - event.getX()) > 5 || Math.abs(downY - event.getY()) > 5) {
                    if (Math.abs(downX - event.getX()) < Math.abs(downY - event.getY())) {
                        touchMode = 2;
                        isDragging = true;
                    } else if (Math.abs(downX - event.getX()) > Math.abs(downY - event.getY())) {
                        touchMode = 1;
                        isDragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);//不要分发给parent view，告诉viewtree我们要处理touch event
                        // A cancel copy is sent to the list so it drops its own press and scroll
                        // tracking before the detector takes the rest of the gesture.
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                }

        }
        // Horizontal moves go only to the detector and vertical moves only to the list. While
        // undecided both get the event, and the detector's result is returned; onDown returns
        // true, so the down is claimed.
        if (isDragging && touchMode == 1) {
            return gestureDetector.onTouchEvent(event);
        } else if (isDragging) {
            return super.dispatchTouchEvent(event);
        } else {
            super.dispatchTouchEvent(event);
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Advances the fling one step at a time and moves matching scroll views to the scroller's x.
     * Untagged children always follow. Tagged children follow only when their tag equals the
     * adapter's current tag. It then notifies the listener and stores the offset.
     */
    private class ScrollRunnable implements Runnable {

        @Override
        public void run() {
            // Returning early keeps computeScroll cheap when no fling is running.
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i).findViewById(scrollViewId);
                // Children already at the target x are skipped.
                if (child != null && child.getScrollX() != scroller.getCurrX() ) {
                    if (child.getTag() == null) {
                        child.scrollTo(scroller.getCurrX(), 0);
                    } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                        child.scrollTo(scroller.getCurrX(), 0);
                    }
                }
            }
            if (getPinnedSection() != null) {
                View child = getPinnedSection().findViewById(scrollViewId);
                if (child != null && child.getScrollX() != scroller.getCurrX() ) {
                    if (child.getTag() == null) {
                        child.scrollTo(scroller.getCurrX(), 0);
                    } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                        child.scrollTo(scroller.getCurrX(), 0);
                    }
                }
            }
            if (horizontalScrollListener != null) {
                String tag = isTaggedAdapter() ? getCurrentTag() : null;
                horizontalScrollListener.onHorizontalScroll(tag, scroller.getCurrX());
            }
            setCurrentOffset(scroller.getCurrX());
            requestLayout();
            // Re-posts itself while the scroller reports more steps.
            if (more) {
                post(this);
            }
        }

    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning true makes the detector track the rest of the gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a rightward fling (positive velocity) has to lower
            // the offset. The range is 0 to getScrollMaxDistance. The fling is only started here;
            // ScrollRunnable, called from computeScroll, advances it.
            if (Math.abs(velocityX) > minFlingVelocity) {
                scroller.fling(getCurrentOffset(), 0, (int) (-velocityX), 0, 0, getScrollMaxDistance(), 0, 0);
            }
            return false;
        }

        // distanceX is the previous x minus the current x, so dragging left gives a positive
        // distance and raises the offset.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HVListView.this) {
                int newOffset = (int) distanceX + getCurrentOffset();
                int d = (int) distanceX;
                // A step past the left edge is clamped: at offset 10 a distance of -15 gives 0. A
                // step past the upper bound is dropped whole. The upper check runs only when
                // all three ids resolve inside this list, and without it there is no upper bound.
                if (newOffset < 0) {
                    d = -getCurrentOffset();
                }
                if (findViewById(fixViewId) != null && findViewById(scrollContainerId) != null && findViewById(scrollViewId) != null) {
                    int maxDistance = getScrollMaxDistance();
                    if (newOffset > maxDistance ) {
                        d = 0;
                    }
                }
                // The offset is stored before the children are moved, because the loops below read
                // it back through getCurrentOffset.
                setCurrentOffset(getCurrentOffset() + d);

                    // Uses the same tag rule as ScrollRunnable: untagged scroll views always move,
                    // and tagged ones move only for the current tag.
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i).findViewById(scrollViewId);
                        if (child != null && child.getScrollX() != getCurrentOffset() ) {
                            if (child.getTag() == null) {
                                child.scrollTo(getCurrentOffset(), 0);
                            } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                                child.scrollTo(getCurrentOffset(), 0);
                            }
                        }
                    }
                    if (getPinnedSection() != null) {
                        View child = getPinnedSection().findViewById(scrollViewId);
                        if (child != null && child.getScrollX() != getCurrentOffset()) {
                            if (child.getTag() == null) {
                                child.scrollTo(getCurrentOffset(), 0);
                            } else if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                                child.scrollTo(getCurrentOffset(), 0);
                            }
                        }
                    }
                if (horizontalScrollListener != null) {
                    String tag = isTaggedAdapter() ? getCurrentTag() : null;                                                     
                    horizontalScrollListener.onHorizontalScroll(tag, getCurrentOffset());
                }             
            }
            requestLayout();
            return true;
        }

    };

    /**
     * For tagged adapters the offset comes from the map, so switching tags restores each tag's own
     * position, and a new tag starts at 0.
     */
    private int getCurrentOffset() {
        if (!isTaggedAdapter()) {
            return offset;
        } else {
            if (offsetsByTag.get(getCurrentTag()) == null) {
                offsetsByTag.put(getCurrentTag(), 0);
            }
            return offsetsByTag.get(getCurrentTag());
        }

    }

    /**
     * Both cases write the map under getCurrentTag(). For an untagged adapter that tag is null, so
     * the value lands under the null key as well as in the field.
     */
    public void setCurrentOffset(int newOffset){
        if(!isTaggedAdapter()){
            Logger2.errorAlways("HVListView", "newOffset="+newOffset);
            offset = newOffset;
        }
        offsetsByTag.put(getCurrentTag(), newOffset);
    }

    /**
     * Called by the framework while drawing; each call runs one fling step.
     */
    @Override
    public void computeScroll() {
        if (scrollRunnable != null) {
            scrollRunnable.run();
        }
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added, so
     * the wrapped adapter is checked too.
     */
    public boolean isTaggedAdapter() {
        return getAdapter() != null
                && (getAdapter() instanceof TaggedAdapter
                    || (getAdapter() instanceof HeaderViewListAdapter
                           && ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter() instanceof TaggedAdapter));
    }

    /**
     * Uses the same two adapter cases as isTaggedAdapter and returns null in any other case.
     */
    public String getCurrentTag() {
        if (getAdapter() instanceof TaggedAdapter) {
            return ((TaggedAdapter) getAdapter()).getAdapterTag();
        } else if (getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter() instanceof TaggedAdapter) {
            return ((TaggedAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter()).getAdapterTag();
        }
        return null;
    }

    /**
     * Resets the tag on whichever adapter is tagged, whether it is direct or wrapped.
     */
    public void resetTagAdapter() {
        if (getAdapter() instanceof TaggedAdapter) {
            ((TaggedAdapter) getAdapter()).resetTag();
        }
        if (getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter() instanceof TaggedAdapter) {
            ((TaggedAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter()).resetTag();
        }
    }

    /**
     * 获得两个容器中滑动视图的最大滑动距离
     */
    private int getScrollMaxDistance() {
        // Gives 0 unless all three ids resolve somewhere under this list. Both branches of each
        // tag check store the width, so the first visible row with a nonzero measured width sets
        // it.
        if (findViewById(fixViewId) != null && findViewById(scrollViewId) != null && findViewById(scrollContainerId) != null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (fixViewWidth == 0) {
                    View child = getChildAt(i).findViewById(fixViewId);
                    if (child != null && child.getMeasuredWidth() != 0) {
                        int viewWidth = 0;
                        if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            viewWidth = child.getMeasuredWidth();
                        } else {
                            fixViewWidth = child.getMeasuredWidth();
                        }
                        if (viewWidth != 0) {
                            fixViewWidth = viewWidth;
                        }
                    }
                }
                if (scrollViewWidth == 0) {
                    View child = getChildAt(i).findViewById(scrollViewId);
                    if (child != null && child.getMeasuredWidth() != 0) {
                        int viewWidth = 0;
                        if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            viewWidth = child.getMeasuredWidth();
                        } else {
                            scrollViewWidth = child.getMeasuredWidth();
                        }
                        if (viewWidth != 0) {
                            scrollViewWidth = viewWidth;
                        }
                    }
                }
                if (scrollContainerWidth == 0) {
                    View child = getChildAt(i).findViewById(scrollContainerId);
                    if (child != null && child.getMeasuredWidth() != 0) {
                        int viewWidth = 0;
                        if (isTaggedAdapter() && TextUtils.equals((String) child.getTag(), getCurrentTag())) {
                            viewWidth = child.getMeasuredWidth();
                        } else {
                            scrollContainerWidth = child.getMeasuredWidth();
                        }
                        if (viewWidth != 0) {
                            scrollContainerWidth = viewWidth;
                        }
                    }
                }
            }
            int result = 0;
            // For example, fixed 100, scroll 600 and container 400 give a maximum offset of 300.
            // The result stays 0 while any of the three widths is still unknown.
            if(fixViewWidth != 0 && scrollViewWidth != 0 && scrollContainerWidth != 0){
                result = fixViewWidth + scrollViewWidth - scrollContainerWidth;
            }
            return result;
        }
        return 0;
    }

    /**
     * headView has to be assigned from outside before this call.
     */
    public int getHeadScrollX() {
        return headView.getScrollX();
    }

    /**
     * The ids only take effect on the next touch or fling, because every lookup runs then.
     */
    public void setFixViewId(int fixViewId) {
        this.fixViewId = fixViewId;
    }

    public void setScrollViewId(int scrollViewId) {
        this.scrollViewId = scrollViewId;
    }

    /**
     * Receives the tag (null for untagged adapters) and the offset after every drag step and every
     * fling step.
     */
    public void setOnHorizontalScrollChangedListener(HorizontalScrollListener horizontalScrollListener) {
        this.horizontalScrollListener = horizontalScrollListener;
    }

    public void setScrollContainerId(int id) {
        this.scrollContainerId = id;
    }

    /**
     * Receives down, up and cancel events before they are routed.
     */
    public void setOnTouchActionListener(TouchActionListener touchActionListener) {
        this.touchActionListener = touchActionListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullHeight) {
            // (1 << 24) - 1 is the largest size a MeasureSpec can carry, so with AT_MOST the list
            // measures to the full height of its rows. That height is then written into its layout
            // params.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 24) - 1, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }

    /**
     * Exposes this list as the view behind the HorizontalScrollHost contract.
     */
    @Override
    public View getHost() {
        return this;
    }

}
