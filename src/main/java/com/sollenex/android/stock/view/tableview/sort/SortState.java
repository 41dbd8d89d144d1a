/*
 * The three states a column can be in; ColumnSortStore reports UNSORTED by default.
 */
package com.sollenex.android.stock.view.tableview.sort;

public enum SortState {
    ASCENDING,
    DESCENDING,
    UNSORTED
}
