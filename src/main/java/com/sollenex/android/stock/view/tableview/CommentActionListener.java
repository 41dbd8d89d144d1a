package com.sollenex.android.stock.view.tableview;

import com.sollenex.android.stock.view.tableview.sort.SortState;

/**
 * Told when a column header asks for its column to be sorted.
 */
public interface CommentActionListener {
    void onSortRequested(int column, SortState state);
}
