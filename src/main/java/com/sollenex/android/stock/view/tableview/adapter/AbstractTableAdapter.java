/*
 * Holds the three item lists a TableView draws (column headers, row headers and the cell rows) and
 * declares the hooks a subclass implements to create and bind view holders for each kind and to
 * pick their view types. Items are replaced as a whole by setAllItems, and the table shows them
 * only after notifyDataChanged asks the TableView attached through setTableView to rebuild. The
 * sort listener is only kept here for callers to read back.
 */
package com.sollenex.android.stock.view.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.stock.view.tableview.CommentActionListener;
import com.sollenex.android.stock.view.tableview.TableView;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a TableView: column headers, row headers and the cells, row by row.
 *
 * @param <CH> column header item
 * @param <RH> row header item
 * @param <C>  cell item
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    protected Context mContext;
    /**
     * These empty lists mean the getters return empty lists, not null, until setAllItems is first
     * called.
     */
    private List<CH> columnHeaderItems = new ArrayList<>();
    private List<RH> rowHeaderItems = new ArrayList<>();
    private List<List<C>> cellItems = new ArrayList<>();
    private TableView tableView;
    private CommentActionListener sortListener;

    public AbstractTableAdapter(Context context) {
        mContext = context;
    }

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    /**
     * The given lists are kept as they are, not copied, so a caller's later edits to them appear
     * at the next rebuild. Nothing is redrawn until notifyDataChanged is called.
     */
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        this.columnHeaderItems = columnHeaderItems;
        this.rowHeaderItems = rowHeaderItems;
        this.cellItems = cellItems;
    }

    public List<CH> getColumnHeaderItems() {
        return columnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return rowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return cellItems;
    }

    public CommentActionListener getSortListener() {
        return sortListener;
    }

    public void setSortListener(CommentActionListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Rebuilds the table from the items.
     */
    public void notifyDataChanged() {
        // With no TableView attached yet, this does nothing, but the items set earlier are still
        // held for later.
        if (tableView != null) {
            tableView.rebuild();
        }
    }

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object cellItemModel, int rowPosition);

    public abstract View onCreateCornerView();

    public abstract int getColumnHeaderItemViewType(int columnPosition);

    public abstract int getRowHeaderItemViewType(int rowPosition);

    /**
     * Only the column index is passed in, so a cell's view type can depend on its column but not
     * on its row.
     */
    public abstract int getCellItemViewType(int column);
}
