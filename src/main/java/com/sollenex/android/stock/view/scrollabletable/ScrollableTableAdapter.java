package com.sollenex.android.stock.view.scrollabletable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Cells of a ScrollableTable: a header row (row {@link #getHeaderRow()}) above getRowCount() rows,
 * each of getColumnCount() cells. The first column stays in place while the others scroll sideways.
 *
 * @param <H> holder of a header cell
 * @param <C> holder of a body cell
 */
public abstract class ScrollableTableAdapter<H extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder> {

    private ScrollableTable table;

    void attach(ScrollableTable table) {
        this.table = table;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * Width in px of the cell; row is {@link #getHeaderRow()} for the header.
     */
    public abstract int getColumnWidth(int row, int column);

    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(H holder, int column);

    public abstract C onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(C holder, int row, int column);

    public int getItemViewType(int row, int column) {
        return 0;
    }

    public int getHeaderRow() {
        return -1;
    }

    /**
     * The column that stays in place: the first one.
     */
    public int getFirstColumn() {
        return 0;
    }

    public int getFixedColumn() {
        return getFirstColumn();
    }

    public int getFixedColumnIndex() {
        return getFirstColumn();
    }

    public int getFixedColumnCount() {
        return getFirstColumn();
    }

    public int getNameColumn() {
        return getFirstColumn();
    }

    public int getNameColumnIndex() {
        return getFirstColumn();
    }

    public int getLeftColumnIndex() {
        return getFirstColumn();
    }

    public void notifyDataChanged() {
        if (table != null) {
            table.notifyDataChanged();
        }
    }
}
