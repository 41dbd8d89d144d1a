/*
 * Builds a whole table of plain views from an AbstractTableAdapter, without recycling. The left
 * column stacks the corner view and the row headers, and a horizontal scroll view to its right
 * stacks the column header row and the rows of cells. setAdapter links the adapter back through
 * setTableView and calls rebuild, which drops every view and asks the adapter for items, view
 * types, holders and binds. create makes each holder through a throwaway RecyclerView.Adapter,
 * with kind choosing a column header, row header or cell. A task posted after the build gives each
 * row header and its cell row one height so both sides line up.
 */
package com.sollenex.android.stock.view.tableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sollenex.android.stock.view.tableview.adapter.AbstractTableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

/**
 * A table with a corner, a row of column headers, a column of row headers and the cells. The
 * row headers stay in place while the column headers and cells scroll sideways together.
 */
public class TableView extends LinearLayout {

    private AbstractTableAdapter adapter;
    /**
     * Child 0 is the corner and child i+1 the header of row i, matching cellRows, where child 0 is
     * the column header row.
     */
    private final LinearLayout rowHeaderColumn;
    private final LinearLayout cellRows;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        rowHeaderColumn = new LinearLayout(context);
        rowHeaderColumn.setOrientation(VERTICAL);
        addView(rowHeaderColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        cellRows = new LinearLayout(context);
        cellRows.setOrientation(VERTICAL);
        scrollView.addView(cellRows);
        // Width 0 with weight 1 gives the scroll view the width left beside the row headers; its
        // one child, cellRows, can be wider and scroll.
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setAdapter(AbstractTableAdapter adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        rebuild();
    }

    public AbstractTableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Builds every header and cell again from the adapter's items.
     */
    public void rebuild() {
        // Views are removed before the null check, so with no adapter the table is left empty.
        rowHeaderColumn.removeAllViews();
        cellRows.removeAllViews();
        if (adapter == null) {
            return;
        }
        // The corner comes first so it sits level with the column header row.
        rowHeaderColumn.addView(adapter.onCreateCornerView());
        List columnHeaders = adapter.getColumnHeaderItems();
        LinearLayout headerRow = newRow();
        for (int column = 0; column < columnHeaders.size(); column++) {
            // Kind 0 makes a column header; headerRow is passed as parent for inflation only, and
            // the view is added below.
            AbstractViewHolder holder = create(headerRow, 0, adapter.getColumnHeaderItemViewType(column));
            adapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            // Column headers take their background by column index, while row headers and cells
            // take theirs by row index.
            holder.updateBackground(column);
            headerRow.addView(holder.itemView);
        }
        cellRows.addView(headerRow);
        List rowHeaders = adapter.getRowHeaderItems();
        List<List> cells = adapter.getCellItems();
        for (int row = 0; row < cells.size(); row++) {
            // A row beyond the row header list gets no header, and the height pass below stops at
            // the shorter of the two columns.
            if (row < rowHeaders.size()) {
                AbstractViewHolder rowHolder = create(rowHeaderColumn, 1, adapter.getRowHeaderItemViewType(row));
                adapter.onBindRowHeaderViewHolder(rowHolder, rowHeaders.get(row), row);
                rowHolder.updateBackground(row);
                rowHeaderColumn.addView(rowHolder.itemView);
            }
            LinearLayout cellRow = newRow();
            List rowCells = cells.get(row);
            for (int column = 0; column < rowCells.size(); column++) {
                // The cell view type depends on the column only, so all cells of a column share a
                // type.
                AbstractViewHolder holder = create(cellRow, 2, adapter.getCellItemViewType(column));
                // The adapter receives the column before the row.
                adapter.onBindCellViewHolder(holder, rowCells.get(column), column, row);
                holder.updateBackground(row);
                cellRow.addView(holder.itemView);
            }
            cellRows.addView(cellRow);
        }
        // Each row header and its row of cells take the taller of the two heights.
        post(new Runnable() {
            @Override
            public void run() {
                int count = Math.min(rowHeaderColumn.getChildCount(), cellRows.getChildCount());
                for (int i = 0; i < count; i++) {
                    View left = rowHeaderColumn.getChildAt(i);
                    View right = cellRows.getChildAt(i);
                    // UNSPECIFIED measures each side at its natural height without a limit from
                    // the parent.
                    left.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    right.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    int height = Math.max(left.getMeasuredHeight(), right.getMeasuredHeight());
                    // The fixed height replaces the measured one; the next rebuild makes fresh
                    // views and sizes them again.
                    left.getLayoutParams().height = height;
                    right.getLayoutParams().height = height;
                    left.requestLayout();
                    right.requestLayout();
                }
            }
        });
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Wrap content in both directions lets a row grow as wide as its cells, which the scroll
        // view needs in order to scroll.
        row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Creates a holder through RecyclerView's createViewHolder, so the holder knows its view type.
     */
    private AbstractViewHolder create(final ViewGroup parent, final int kind, int viewType) {
        // The factory has no items; only createViewHolder is used, which calls onCreateViewHolder
        // and records viewType in the holder, so the holder's getItemViewType returns it.
        RecyclerView.Adapter<AbstractViewHolder> factory = new RecyclerView.Adapter<AbstractViewHolder>() {
            @Override
            public AbstractViewHolder onCreateViewHolder(ViewGroup p, int type) {
                // Kind 0 is a column header, 1 a row header and anything else a cell.
                if (kind == 0) {
                    return adapter.onCreateColumnHeaderViewHolder(p, type);
                } else if (kind == 1) {
                    return adapter.onCreateRowHeaderViewHolder(p, type);
                }
                return adapter.onCreateCellViewHolder(p, type);
            }

            @Override
            public void onBindViewHolder(AbstractViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        return factory.createViewHolder(parent, viewType);
    }
}
