/*
 * Keeps a group header pinned over the top of an expandable list, drawn after the rows.
 * Positioning runs only from the listener returned by getScrollListener, so a caller must set the
 * header with setFloatHeader and register that listener. Each scroll maps the first visible row to
 * a group and a child, picks a header state, lets the RefreshHeaderHandler bind the group's data
 * into the header, and lays the header out either at the top or pushed partly above it. Drawing
 * and touch handling share headerState: state 3 skips drawing and leaves touches to the list, and
 * otherwise a tap on the header toggles the first visible group.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sollenex.android.base.util.Logger2;

public class FloatHeaderExpandableListView extends ExpandableListView {
    private String tag = getClass().getSimpleName();

    private int lastState = 0;
    private View floatHeader;
    /**
     * Last result of computeHeaderState; dispatchDraw draws the header for any value but 3,
     * including the initial 0 before any scroll.
     */
    private int headerState;
    /**
     * Header size from the latest onMeasure; updateFloatHeader uses these as AT_MOST bounds and as
     * layout edges, so a re-measured header is never larger than this.
     */
    private int headerWidth;
    private int headerHeight;

    private RefreshHeaderHandler refreshHeaderHandler;

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem is a flat position that counts group rows and child rows alike; the
            // packed value splits it into a group index and a child index, and the child is -1
            // when the row is the group row itself.
            long flatPosition = getExpandableListPosition(firstVisibleItem);
            final int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
            final int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);
            updateFloatHeader(groupPosition, childPosition);
            Logger2.info(tag, "onscroll()");
        }
    };

    public FloatHeaderExpandableListView(Context context) {
        super(context);
    }

    public FloatHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListView.OnScrollListener getScrollListener() {
        return this.scrollListener;
    }

    public void setFloatHeader(View header) {
        floatHeader = header;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (floatHeader != null) {
            // The header is not a child of the list, so it is measured here with the list's own
            // specs to get its natural size.
            measureChild(floatHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = floatHeader.getMeasuredWidth();
            headerHeight = floatHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);


        // Drawn after super.dispatchDraw so the header covers the rows; drawChild uses the bounds
        // set by floatHeader.layout in updateFloatHeader.
        if (headerState != 3)
            drawChild(canvas, floatHeader, getDrawingTime());
    }

    private void updateFloatHeader(int gPosition, int cPosition) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null)
            return;

        headerState = computeHeaderState(gPosition, cPosition);

        switch (headerState) {
            case 1:
                // The handler binds the group's data before the measure, so the size reflects the
                // new content; case 2 does the same.
                notifyRefresh(floatHeader, getExpandableListAdapter().getGroup(gPosition));
                floatHeader.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));
                floatHeader.layout(0, 0, headerWidth, headerHeight);
                break;
            case 2:
                notifyRefresh(floatHeader, getExpandableListAdapter().getGroup(gPosition));
                // Case 2 trace: the first visible row ends at 30 px and the header is 50 px tall,
                // so sectionPos is -20 and the header spans -20 to 30, its bottom meeting that
                // row's bottom so the next group seems to push it up. If the row ended at 60,
                // sectionPos 10 is clamped to 0 and the header stays flush with the top.
                int sectionHeight = getChildAt(0).getBottom();
                int sectionPos = sectionHeight - headerHeight;
                if (sectionPos > 0) {
                    sectionPos = 0;
                }
                floatHeader.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST));
                floatHeader.layout(0, sectionPos, headerWidth, headerHeight + sectionPos);
                break;
        }
        lastState = headerState;
    }

    /**
     * Return the current state of the float header: 1 visible, 2 pushed up by
     * the next group, 3 hidden.
     *
     * @param groupPosition 组ID
     * @param childPosition 字组ID
     */
    private int computeHeaderState(int groupPosition, int childPosition) {
        // A collapsed group's own row at the top gives 3. Otherwise the last child index decides:
        // with 4 children, child 3 gives 2 and child 0 gives 1. An expanded group with no children
        // has childCount 0, so its group row (-1 == 0 - 1) also gives 2.
        if (childPosition == -1 && !isGroupExpanded(groupPosition)) {
            return 3;
        }
        int childCount = getExpandableListAdapter().getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down on the fully shown header is taken from the rows beneath
        // it, so onTouchEvent gets the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && headerState != 3) {
            Rect headerRect = new Rect();
            // getDrawingRect gives the header's own bounds starting at its scroll offset, not its
            // laid-out position, and the touch point in list coordinates is tested against that
            // rect.
            floatHeader.getDrawingRect(headerRect);
            if (headerRect.contains((int) ev.getX(), (int) ev.getY())) {
                // float event , step 1
                if (headerState == 1) {
                    // Only state 1 intercepts; in state 2 a down on the header falls through to
                    // the list's normal interception.
                    return true;
                }
            }
        }


        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no header shown, the list handles every event as usual.
        if (headerState == 3) {
            return super.onTouchEvent(ev);
        }
        Rect headerRect = new Rect();
        floatHeader.getDrawingRect(headerRect);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true without calling super keeps the list from starting its own press
                // or scroll for this down, while the rest of the gesture still arrives here.
                if (headerRect.contains((int) ev.getX(), (int) ev.getY())) {
                    // float event , step 2
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The header always shows the group of the first visible row, so that group is
                // toggled; an up outside the header rect goes on to the list.
                int flatPos = getFirstVisiblePosition();
                long packedPostion = getExpandableListPosition((flatPos));
                int gid = ExpandableListView.getPackedPositionGroup(packedPostion);
                if (headerRect.contains((int) ev.getX(), (int) ev.getY())
                        && headerState != 3) {
                    if (isGroupExpanded(gid)) {
                        collapseGroup(gid);
                    } else {
                        expandGroup(gid);
                    }
                    return true;
                }

                break;
            // Cancel and any other action go straight to the list.
            case MotionEvent.ACTION_CANCEL:
            default:
                return super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    public void notifyRefresh(View header, Object g) {
        // Without a handler the header keeps whatever content it already had.
        if (refreshHeaderHandler != null) {
            refreshHeaderHandler.onRefreshHeader(header, g);
        }
    }

    public void setRefreshHeaderHandler(RefreshHeaderHandler handler) {
        this.refreshHeaderHandler = handler;
    }

    /**
     * Implementations fill the header view with g, the object the adapter's getGroup returns for
     * the group now at the top.
     */
    public interface RefreshHeaderHandler {

        /**
         * 在这里刷新HEADER VIEW
         */
        void onRefreshHeader(View header, Object g);
    }

}
