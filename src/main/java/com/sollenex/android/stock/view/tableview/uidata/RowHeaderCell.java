package com.sollenex.android.stock.view.tableview.uidata;

/**
 * Row header cell that also carries the row's height.
 */
public class RowHeaderCell extends TableCell {
    public RowHeaderCell(String key, String value, int rowHeight) {
        super(key, value, rowHeight);
    }

    /**
     * The row's legend drawable, passed in the height slot.
     */
    public int getBackgroundResource() {
        return getHeight();
    }
}
