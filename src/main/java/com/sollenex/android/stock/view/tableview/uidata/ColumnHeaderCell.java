/*
 * A header cell built from key and value, leaving height 0.
 */
package com.sollenex.android.stock.view.tableview.uidata;

public class ColumnHeaderCell extends TableCell {
    public ColumnHeaderCell(String key, String value) {
        super(key, value);
    }
}
