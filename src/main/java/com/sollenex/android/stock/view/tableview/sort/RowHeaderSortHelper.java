/*
 * Exposes a row-header sort state that has no initializer, so getSortState returns null until the
 * field is assigned. Also defines the exception raised when header view holders cannot sort.
 */
package com.sollenex.android.stock.view.tableview.sort;

public class RowHeaderSortHelper {
    private static final String tag = "RowHeaderSortHelper";
    private SortState sortState;

    public SortState getSortState() {
        return this.sortState;
    }

    /**
     * Inner, not static, so creating one needs an enclosing RowHeaderSortHelper instance.
     */
    public class TableViewSorterException extends Exception {
        public TableViewSorterException() {
            super("For sorting process, column header view holders must be extended from AbstractSorterViewHolder class");
        }
    }
}
