/*
 * Holds one table cell's key, raw value, display text and optional height. The text is computed
 * once at construction with String.valueOf, so a null value becomes the text "null". Later changes
 * inside a mutable value object are not reflected in the text.
 */
package com.sollenex.android.stock.view.tableview.uidata;

public class TableCell {
    private String key;
    private Object value;
    private int height;
    private String text;

    /**
     * Two-argument form leaves height at its default of 0.
     */
    public TableCell(String key, Object value) {
        this.key = key;
        this.value = value;
        this.text = String.valueOf(value);
    }

    /**
     * Row headers use this form and pass their row height as the third argument.
     */
    public TableCell(String key, Object value, int rowHeight) {
        this.key = key;
        this.value = value;
        this.height = rowHeight;
        this.text = String.valueOf(value);
    }

    public Object getValue() {
        return this.value;
    }

    public int getHeight() {
        return this.height;
    }
}
