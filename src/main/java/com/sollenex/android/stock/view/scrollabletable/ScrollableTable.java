/*
 * Lays out a header CellRow above a RecyclerView whose rows are also CellRows, each split into a
 * fixed first cell and a clipped part holding the other cells. A ScrollableTableAdapter supplies
 * counts, widths, view types, holders and binds. setTableAdapter attaches it, then
 * notifyHeaderChanged and RowAdapter.onBindViewHolder create or reuse one holder per column.
 * onInterceptTouchEvent takes a sideways drag away from the children, and onTouchEvent turns it
 * into one shared offset, scrollX. scrollColumnsTo applies that offset to the header and to
 * attached rows, and binding applies it to rows that appear later.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A table with a header row and a first column that stay in place: the header on top, the rows
 * below it in a list, and the other columns scrolled sideways together by a horizontal drag.
 */
public class ScrollableTable extends LinearLayout {

    public interface OnRowClickListener {
        void onClick(int row);
    }

    public interface OnHeaderClickListener {
        void onClick(int column, View header);
    }

    /**
     * Null until setTableAdapter runs; until then notifyHeaderChanged returns early and RowAdapter
     * reports no rows.
     */
    private ScrollableTableAdapter adapter;
    private final CellRow headerRow;
    private final RecyclerView body;
    private OnRowClickListener rowClickListener;
    private OnHeaderClickListener headerClickListener;
    /**
     * Horizontal offset in px shared by the header and all rows, clamped by scrollColumnsTo
     * between 0 and the hidden width of the scrolled cells.
     */
    private int scrollX;
    /**
     * Position of the row drawn as selected, or -1 for none.
     */
    private int selectedRow = -1;
    /**
     * downX and downY from the down event decide whether the gesture is a sideways drag; lastX is
     * the x of the last handled move, so each move scrolls by its own distance.
     */
    private float downX;
    private float downY;
    private float lastX;
    private final int touchSlop;

    public ScrollableTable(Context context) {
        this(context, null);
    }

    public ScrollableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Distance in px a finger must travel before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerRow = new CellRow(context);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        body = new RecyclerView(context);
        body.setLayoutManager(new LinearLayoutManager(context));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setTableAdapter(ScrollableTableAdapter adapter) {
        this.adapter = adapter;
        // attach lets the adapter's own notifyDataChanged reach this table.
        adapter.attach(this);
        // A new RowAdapter on each call makes the list rebind every row from the new adapter.
        body.setAdapter(new RowAdapter());
        notifyHeaderChanged();
    }

    public void setRowClickListener(OnRowClickListener listener) {
        this.rowClickListener = listener;
    }

    public void setHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        body.addItemDecoration(decoration);
    }

    public void scrollToPosition(int position) {
        body.scrollToPosition(position);
    }

    /**
     * The header is rebound first, then every row; before an adapter is set the body has none and
     * only the early return in notifyHeaderChanged runs.
     */
    public void notifyDataChanged() {
        notifyHeaderChanged();
        if (body.getAdapter() != null) {
            body.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the header cells only, e.g. after the sort column changed.
     */
    public void notifyHeaderChanged() {
        if (adapter == null) {
            return;
        }
        // The header row index (-1 by default) is passed as the row to getItemViewType and
        // getColumnWidth, so the adapter can tell header cells from body cells.
        int row = adapter.getHeaderRow();
        // If the column count changed, every header cell is dropped here and made again in the
        // loop.
        headerRow.ensureColumns(adapter.getColumnCount());
        for (int column = 0; column < adapter.getColumnCount(); column++) {
            final int viewType = adapter.getItemViewType(row, column);
            RecyclerView.ViewHolder holder = headerRow.holders[column];
            // A holder is reused while its column keeps the same view type; otherwise a new holder
            // replaces the old one at the same place.
            if (holder == null || headerRow.types[column] != viewType) {
                holder = adapter.onCreateHeaderViewHolder(headerRow.partFor(column), viewType);
                headerRow.setCell(column, holder, viewType, adapter.getColumnWidth(row, column));
                final int c = column;
                // The listener reads headerClickListener at tap time, so a listener set later
                // still gets the column index c and the cell view.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickListener != null) {
                            headerClickListener.onClick(c, v);
                        }
                    }
                });
            } else {
                // For a reused cell only the width is updated, and setWidth does nothing when it
                // is unchanged.
                headerRow.setWidth(column, adapter.getColumnWidth(row, column));
            }
            adapter.onBindHeaderViewHolder(holder, column);
        }
        // New header cells start unscrolled, so the current offset is applied again.
        headerRow.scrollCells(scrollX);
    }

    public void clearSelection() {
        selectedRow = -1;
        // A full rebind takes the selected state off the row that had it.
        if (body.getAdapter() != null) {
            body.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag that is more sideways than up or down scrolls the columns.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    // Scrolling measures from the point where the drag is recognised, so the
                    // columns do not jump by the slop distance.
                    lastX = ev.getX();
                    // Stops ancestors from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true sends the following events to onTouchEvent, and the child
                    // that had the touch gets a cancel.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A finger moving left scrolls the cells further right into view: lastX 300 and x 280
            // add 20 to scrollX.
            scrollColumnsTo(scrollX + (int) (lastX - ev.getX()));
            lastX = ev.getX();
        }
        // Every event is consumed, including a down on bare space, so later moves of that gesture
        // keep arriving here.
        return true;
    }

    private void scrollColumnsTo(int x) {
        // The maximum offset is the width of the scrolled cells beyond the visible part. Example:
        // columns 1 to 3 at 100 px each and a part 200 px wide give max 100, so x 150 becomes 100
        // and x -20 becomes 0.
        int max = Math.max(0, headerRow.scrolledWidth() - headerRow.scrolledPart.getWidth());
        scrollX = Math.max(0, Math.min(x, max));
        headerRow.scrollCells(scrollX);
        // Only attached rows are moved here; rows bound later get scrollX in onBindViewHolder.
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof CellRow) {
                ((CellRow) child).scrollCells(scrollX);
            }
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return adapter == null ? 0 : adapter.getRowCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CellRow row = new CellRow(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while the row is being removed or the data changed before the
                    // next layout; such taps are ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedRow = position;
                    // Rebinds every row, so the previously selected one is unselected before the
                    // listener runs.
                    notifyDataSetChanged();
                    if (rowClickListener != null) {
                        rowClickListener.onClick(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int row) {
            CellRow cellRow = (CellRow) rowHolder.itemView;
            // A recycled row may hold another column count; the same reuse rule as the header
            // applies per cell.
            cellRow.ensureColumns(adapter.getColumnCount());
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                int viewType = adapter.getItemViewType(row, column);
                RecyclerView.ViewHolder holder = cellRow.holders[column];
                if (holder == null || cellRow.types[column] != viewType) {
                    holder = adapter.onCreateItemViewHolder(cellRow.partFor(column), viewType);
                    cellRow.setCell(column, holder, viewType, adapter.getColumnWidth(row, column));
                } else {
                    cellRow.setWidth(column, adapter.getColumnWidth(row, column));
                }
                adapter.onBindItemViewHolder(holder, row, column);
            }
            cellRow.setSelected(row == selectedRow);
            // A recycled row may still carry an old offset.
            cellRow.scrollCells(scrollX);
        }
    }

    /**
     * One row: the first cell, then a clipped part holding the other cells side by side.
     */
    private static class CellRow extends LinearLayout {
        final LinearLayout fixedPart;
        final FrameLayout scrolledPart;
        final LinearLayout scrolledCells;
        /**
         * Parallel arrays indexed by column and sized by ensureColumns: the holder, its view type
         * and its width in px.
         */
        RecyclerView.ViewHolder[] holders = new RecyclerView.ViewHolder[0];
        int[] types = new int[0];
        int[] widths = new int[0];

        CellRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            fixedPart = new LinearLayout(context);
            addView(fixedPart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            scrolledPart = new FrameLayout(context);
            addView(scrolledPart, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            scrolledCells = new LinearLayout(context);
            // Its width is set by updateScrolledWidth to the sum of the widths of columns 1 and
            // up, so it can be wider than scrolledPart, which clips it.
            scrolledPart.addView(scrolledCells, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        }

        void ensureColumns(int count) {
            // With a new count, every cell view is removed and the arrays are reset to nulls and
            // zeros, so each column gets a new holder.
            if (holders.length == count) {
                return;
            }
            fixedPart.removeAllViews();
            scrolledCells.removeAllViews();
            holders = new RecyclerView.ViewHolder[count];
            types = new int[count];
            widths = new int[count];
        }

        ViewGroup partFor(int column) {
            // Column 0 goes into the fixed part and every other column into the scrolled one.
            return column == 0 ? fixedPart : scrolledCells;
        }

        void setCell(int column, RecyclerView.ViewHolder holder, int type, int width) {
            ViewGroup part = partFor(column);
            // The holder being replaced because its type changed loses its view here.
            if (holders[column] != null) {
                part.removeView(holders[column].itemView);
            }
            holders[column] = holder;
            types[column] = type;
            // Cells keep their column order inside their part.
            int index = 0;
            // Example: setting column 3 while columns 1 and 2 hold cells gives index 2; column 0
            // always gets index 0 in its own part.
            for (int c = column == 0 ? 0 : 1; c < column; c++) {
                if (holders[c] != null) {
                    index++;
                }
            }
            // A holder view that already has a parent, such as one inflated with attach, must be
            // detached before it can be added.
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            // A cell of a set height (a header's) keeps it; others fill the row.
            ViewGroup.LayoutParams own = holder.itemView.getLayoutParams();
            part.addView(holder.itemView, index, new LinearLayout.LayoutParams(width, own != null && own.height > 0 ? own.height : LayoutParams.MATCH_PARENT));
            widths[column] = width;
            updateScrolledWidth();
        }

        void setWidth(int column, int width) {
            if (widths[column] != width) {
                widths[column] = width;
                // Called only for reused cells, so the holder at this column exists.
                holders[column].itemView.getLayoutParams().width = width;
                holders[column].itemView.requestLayout();
                updateScrolledWidth();
            }
        }

        private void updateScrolledWidth() {
            scrolledCells.getLayoutParams().width = scrolledWidth();
            scrolledCells.requestLayout();
        }

        int scrolledWidth() {
            int sum = 0;
            // Column 0 is left out because it sits in the fixed part.
            for (int c = 1; c < widths.length; c++) {
                sum += widths[c];
            }
            return sum;
        }

        void scrollCells(int x) {
            // scrollTo on the FrameLayout shifts its content, the cells, left by x while the part
            // itself keeps its place.
            scrolledPart.scrollTo(x, 0);
        }
    }
}
