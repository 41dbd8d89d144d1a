/*
 * Lays out every adapter cell at once in one ViewGroup, keeping grid row 0 and column 0 in place
 * and shifting the rest by actualScrollX and actualScrollY. rebuild pulls all cells from the
 * adapter whenever the adapter is set or reports a change; onMeasure sizes each cell exactly to
 * its column width and row height, and onLayout places cells from running sums minus the scroll
 * offsets. Touch handling turns drags past touchSlop into scrollBy calls, which clamp through
 * scrollTo and request a layout, while a tap without a drag reports the data row under it.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.stock.adapter.SampleTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose header row (row -1) and first column (column -1) stay in place while the other
 * cells scroll both ways under them. Cells come from a SampleTableAdapter.
 */
public class TableFixHeaders extends ViewGroup {

    /**
     * row counts data rows from 0; a tap on the header is never reported.
     */
    public interface OnRowItemClickListener {
        void onRowItemClick(TableFixHeaders parent, int row);
    }

    public interface OnScrollChangeListener {
        /**
         * @param isScroll true once the table is scrolled down from its top
         */
        void onScrollChange(boolean isScroll);
    }

    private SampleTableAdapter adapter;
    private OnRowItemClickListener rowItemClickListener;
    private OnScrollChangeListener scrollChangeListener;
    /** Cells by row + 1 and column + 1, so the header row and frozen column sit at index 0. */
    private final List<List<View>> cells = new ArrayList<>();
    /**
     * Column widths and row heights from the adapter, indexed like cells, so index 0 holds the
     * frozen column and the header row.
     */
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    /**
     * The scroll offsets live here, not in View's scrollX and scrollY; onLayout applies them by
     * moving the cells themselves.
     */
    private int actualScrollX;
    private int actualScrollY;
    /**
     * The touch point at ACTION_DOWN, used to test the slop; lastX and lastY follow later moves to
     * give the scroll deltas.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set once the finger has moved past touchSlop; a tap is only reported while it is false.
     */
    private boolean dragging;
    private final int touchSlop;

    /**
     * Any adapter data change rebuilds the whole grid.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Resets the offsets directly, skipping the clamp, the scroll listener and requestLayout, so
     * the change shows at the next layout pass.
     */
    public void init() {
        actualScrollX = 0;
        actualScrollY = 0;
    }

    public void initLayout() {
        init();
    }

    public void initTable() {
        init();
    }

    public void setAdapter(SampleTableAdapter adapter) {
        // The old adapter is unregistered first, so its changes no longer trigger rebuild.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs even for a null adapter, which removes all cells and leaves an empty table.
        rebuild();
    }

    public SampleTableAdapter getAdapter() {
        return adapter;
    }

    public void setOnRowItemClickListener(OnRowItemClickListener listener) {
        this.rowItemClickListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public int getActualScrollX() {
        return actualScrollX;
    }

    public int getActualScrollY() {
        return actualScrollY;
    }

    /**
     * The first row shown below the header, counted from {@code firstRow} (the index the first data
     * row is given).
     */
    public int getFirstVisibleRow(int firstRow) {
        // Sums data row heights until they pass the scroll offset. Example: heights [40, 30, 30,
        // 30] (header first) and actualScrollY 45: after data row 0 y is 30, not past 45; after
        // row 1 y is 60, so firstRow + 1 is returned. If the offset is past every row, firstRow
        // comes back.
        int y = 0;
        for (int row = 0; row < heights.length - 1; row++) {
            y += heights[row + 1];
            if (y > actualScrollY) {
                return firstRow + row;
            }
        }
        return firstRow;
    }

    private void rebuild() {
        // Cells are rebuilt with the adapter's views, reusing each old view as convertView.
        List<List<View>> old = new ArrayList<>(cells);
        // Old views stay in the old list for reuse while the view tree is emptied.
        removeAllViews();
        cells.clear();
        if (adapter == null) {
            requestLayout();
            return;
        }
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        // One extra slot in each array holds the frozen column and header row, which the adapter
        // sees as index -1.
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        for (int c = -1; c < columns; c++) {
            widths[c + 1] = adapter.getWidth(c);
        }
        // Starting at -1 means cells always holds at least the header line, so cells.get(0) below
        // is safe whenever an adapter is set.
        for (int r = -1; r < rows; r++) {
            heights[r + 1] = adapter.getHeight(r);
            List<View> line = new ArrayList<>();
            for (int c = -1; c < columns; c++) {
                // Reuses the old view at the same grid position only when the old grid had that
                // row and column.
                View convert = r + 1 < old.size() && c + 1 < old.get(r + 1).size() ? old.get(r + 1).get(c + 1) : null;
                // A reused view must carry the view type tag the cell now needs; otherwise the
                // adapter gets null and makes a new view. An untagged view never matches, since
                // equals against a null tag is false.
                if (convert != null && !Integer.valueOf(adapter.getItemViewType(r, c)).equals(convert.getTag(R.id.table_cell_type))) {
                    convert = null;
                }
                View view = adapter.getView(r, c, convert, this);
                // Tagged so the next rebuild can tell whether this view fits the type there.
                view.setTag(R.id.table_cell_type, adapter.getItemViewType(r, c));
                line.add(view);
            }
            cells.add(line);
        }
        // Scrolled cells first, then the frozen column and header over them, the corner last.
        for (int r = 1; r < cells.size(); r++) {
            for (int c = 1; c < cells.get(r).size(); c++) {
                addView(cells.get(r).get(c));
            }
        }
        for (int r = 1; r < cells.size(); r++) {
            addView(cells.get(r).get(0));
        }
        for (int c = 1; c < cells.get(0).size(); c++) {
            addView(cells.get(0).get(c));
        }
        addView(cells.get(0).get(0));
        // Clamps the kept offsets against the new sizes and requests layout; getWidth and
        // getHeight still hold the size from the last layout at this point.
        scrollTo(actualScrollX, actualScrollY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every cell is measured exactly to its column width and row height, whatever it asks for
        // itself.
        for (int r = 0; r < cells.size(); r++) {
            for (int c = 0; c < cells.get(r).size(); c++) {
                cells.get(r).get(c).measure(MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heights[r], MeasureSpec.EXACTLY));
            }
        }
        // Takes the full table size only when unconstrained; under AT_MOST or EXACTLY the view
        // takes the offered size, even if the table is smaller.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? sum(widths) : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? sum(heights) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = 0;
        for (int row = 0; row < cells.size(); row++) {
            // The header row stays at top 0; every other row sits at its running y minus
            // actualScrollY. Example: heights [40, 30, 30] and actualScrollY 20 put data row 0 at
            // 20 and row 1 at 50, the part above 40 hidden under the header drawn on top.
            int top = row == 0 ? 0 : y - actualScrollY;
            int x = 0;
            for (int c = 0; c < cells.get(row).size(); c++) {
                // The same rule across: column 0 stays at left 0 and the others shift left by
                // actualScrollX.
                int left = c == 0 ? 0 : x - actualScrollX;
                cells.get(row).get(c).layout(left, top, left + widths[c], top + heights[row]);
                x += widths[c];
            }
            y += heights[row];
        }
    }

    private static int sum(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    @Override
    public void scrollTo(int x, int y) {
        // The largest offset is content size minus view size, never below 0; heights summing to
        // 500 in a 300 pixel high view allow scrollY from 0 to 200. The header's size is part of
        // the sum.
        int maxX = Math.max(0, sum(widths) - getWidth());
        int maxY = Math.max(0, sum(heights) - getHeight());
        // The listener fires only when the table crosses between at the top and scrolled down, not
        // on every move.
        boolean wasScrolled = actualScrollY > 0;
        actualScrollX = Math.max(0, Math.min(x, maxX));
        actualScrollY = Math.max(0, Math.min(y, maxY));
        if (scrollChangeListener != null && wasScrolled != actualScrollY > 0) {
            scrollChangeListener.onScrollChange(actualScrollY > 0);
        }
        // Layout is requested because the offsets are applied only in onLayout; View's own scroll
        // position is never changed.
        requestLayout();
    }

    @Override
    public void scrollBy(int x, int y) {
        // Adds to the kept offsets, so the result is clamped by scrollTo.
        scrollTo(actualScrollX + x, actualScrollY + y);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return actualScrollY > 0;
        }
        // Unclamped: when the content is shorter than the view the difference is negative and this
        // returns false.
        return actualScrollY < sum(heights) - getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children see the down and taps, but the table takes the gesture once the finger moves
        // past touchSlop on either axis from the down point; after that onTouchEvent gets the
        // moves.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Sets dragging so that onTouchEvent, which gets no ACTION_DOWN after an
                // intercept, scrolls from the first move it receives.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                // Consuming the down is what makes the later moves and up reach this view when no
                // child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop test repeats here for touches that no child took, so no intercept
                // happened.
                if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    // The delta is previous minus current point, so moving the finger up gives a
                    // positive y and scrolls the content up. lastX and lastY stay at the down
                    // point until dragging starts, so the first step covers the whole slop
                    // distance.
                    scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // An up without a drag counts as a tap on the row under the finger.
                if (!dragging && rowItemClickListener != null) {
                    int row = rowAt(ev.getY());
                    if (row >= 0) {
                        rowItemClickListener.onRowItemClick(this, row);
                    }
                }
                return true;
        }
        // All other actions are consumed too; dragging is only reset at the next down.
        return true;
    }

    /**
     * The data row under y, or -1 for the header.
     */
    private int rowAt(float y) {
        // y is in view coordinates; anything above the header's bottom edge counts as the header.
        if (heights.length == 0 || y < heights[0]) {
            return -1;
        }
        // Row tops are walked from the header's bottom minus the scroll offset. Example: heights
        // [40, 30, 30] and actualScrollY 20 with y 55: the tops run 20, 50 and 80, so y falls in
        // data row 1. A y below the last row returns -1.
        int top = heights[0] - actualScrollY;
        for (int row = 1; row < heights.length; row++) {
            top += heights[row];
            if (y < top) {
                return row - 1;
            }
        }
        return -1;
    }
}
