/*
 * Draws the nearest section row at or above the first visible row over the top of the list, with
 * an optional shadow under it. The internal scroll listener calls updatePinnedSection on every
 * scroll. That method finds the section through the adapter's isPinnedSection, builds or reuses
 * its view from the adapter, measures it and works out how far the next section pushes it up.
 * dispatchDraw then paints it from that shared state. A listener set by callers is kept as a
 * delegate and receives each scroll call first.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row above the first visible row pinned at its top. The next
 * section pushes the pinned one up as it arrives. Sections are the rows for which the adapter's
 * isPinnedSection answers true.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isPinnedSection(int position);
    }

    private View pinnedSection;
    /**
     * -1 means no section is pinned; otherwise it holds the list position of the pinned section,
     * compared on each scroll to tell whether its view must be rebuilt.
     */
    private int pinnedPosition = -1;
    /**
     * The adapter view type of pinnedSection; starting at -1 means the first getView gets no view
     * to reuse.
     */
    private int pinnedViewType = -1;
    private int translateY;
    private boolean shadowVisible = true;
    private boolean pinnedSectionNotItem = false;
    private final GradientDrawable shadow;
    private final int shadowHeight;
    private OnScrollListener delegateScrollListener;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called because the overridden setOnScrollListener only stores a delegate;
        // calling it here would leave no listener to drive updatePinnedSection.
        super.setOnScrollListener(scrollListener);
        shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#ffa0a0a0"), Color.parseColor("#50a0a0a0"), Color.parseColor("#00a0a0a0")});
        shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateScrollListener = listener;
    }

    public View getPinnedSection() {
        return pinnedSection;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /**
     * With true, taps on section rows are not item clicks.
     */
    public void setIsPinnedSectionNotItem(boolean notItem) {
        pinnedSectionNotItem = notItem;
    }

    /**
     * Maps a list position to the wrapped adapter's index by subtracting the header count, e.g.
     * with 2 header views position 5 is index 3. Positions on headers or footers, or an adapter
     * that is not a PinnedSectionListAdapter, give false.
     */
    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        int headers = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            headers = getHeaderViewsCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        int index = position - headers;
        return adapter instanceof PinnedSectionListAdapter && index >= 0 && index < adapter.getCount()
                && ((PinnedSectionListAdapter) adapter).isPinnedSection(index);
    }

    private void updatePinnedSection(int first, int visibleCount) {
        int section = -1;
        // Walks back from the first visible row to the nearest section at or above it, e.g. first
        // row 7 with sections at 0 and 4 gives 4; the walk makes up to first + 1 adapter checks.
        for (int p = first; p >= 0; p--) {
            if (isPinned(p)) {
                section = p;
                break;
            }
        }
        if (section < 0 || getAdapter() == null) {
            pinnedSection = null;
            pinnedPosition = -1;
            return;
        }
        boolean changed = section != pinnedPosition || pinnedSection == null;
        if (changed) {
            // The old pinned view is reused only for a section of the same view type.
            int viewType = getAdapter().getItemViewType(section);
            pinnedSection = getAdapter().getView(section, viewType == pinnedViewType ? pinnedSection : null, this);
            pinnedViewType = viewType;
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (changed || pinnedSection.getWidth() != width) {
            // Exact width and unbounded height let the row take the height it wants; it is laid
            // out at 0,0 because dispatchDraw translates the canvas to place it.
            pinnedSection.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedSection.layout(0, 0, pinnedSection.getMeasuredWidth(), pinnedSection.getMeasuredHeight());
        }
        translateY = 0;
        // Looks through the visible rows below the first for the next section; child i is the row
        // at position first + i, and only the first section found matters.
        for (int i = 1; i < visibleCount; i++) {
            if (isPinned(first + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedSection.getHeight()) {
                    // Pushes the pinned view up so its bottom meets the next section's top, e.g.
                    // pinned height 40 and next top 25 give translateY -15; a next section lower
                    // than the pinned height leaves it at 0.
                    translateY = next.getTop() - pinnedSection.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedSection != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            drawChild(canvas, pinnedSection, getDrawingTime());
            if (shadowVisible) {
                shadow.setBounds(0, pinnedSection.getHeight(), pinnedSection.getWidth(), pinnedSection.getHeight() + shadowHeight);
                shadow.draw(canvas);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Returning false reports the click as not handled, so no item click listener runs for
        // section rows.
        if (pinnedSectionNotItem && isPinned(position)) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }
}
