/*
 * Builds rows of TextViews from a string array for the header and a string matrix for the body,
 * styling each cell from per-column settings held in parallel arrays. The setters only store
 * values; refresh clears the view and rebuilds every row, so it must run after settings change and
 * may run again. Each column setting is read through at, so a missing list or a column past its
 * end falls back to a default: weight 1, centered, normal style, wrapping, default color.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain text table: an optional header row and body rows of cells. Column settings come as
 * comma-separated lists from the F10 templates: widths are weights, aligns are left, center or
 * right, text styles bold or normal, single-line flags 1 or true. Nothing is drawn until
 * refresh (or render) is called.
 */
public class SNBTableView extends LinearLayout {
    private String[] headNames;
    private String[][] data;
    private String[] widths;
    private String[] aligns;
    private String[] textStyles;
    private String[] singleLines;
    private int[] bodyTextColors;
    /**
     * In sp; the two paddings below are in dp and are converted with the screen density in addRow.
     */
    private int fontSize = 13;
    private int columnPadding = 4;
    private int paddingTopBottom = 6;

    public SNBTableView(Context context) {
        this(context, null);
    }

    public SNBTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeadNames(String headNames) {
        this.headNames = split(headNames);
    }

    public void setData(String[][] data) {
        this.data = data;
    }

    public void setColumnsWidth(String widths) {
        this.widths = split(widths);
    }

    public void setColumnsAlign(String aligns) {
        this.aligns = split(aligns);
    }

    public void setTextStyle(String textStyles) {
        this.textStyles = split(textStyles);
    }

    public void setSingleLineConfig(String singleLines) {
        this.singleLines = split(singleLines);
    }

    /**
     * A 0 entry, or a column past the array's end, keeps the default body color; header cells
     * never take these colors.
     */
    public void setColumnsBodyTextColor(int[] colors) {
        this.bodyTextColors = colors;
    }

    /**
     * @param fontSize in sp; 0 keeps the current size
     */
    public void setFontSize(int fontSize) {
        if (fontSize > 0) {
            this.fontSize = fontSize;
        }
    }

    public void setColumnPadding(int dp) {
        columnPadding = dp;
    }

    public void setPaddingTopBottom(int dp) {
        paddingTopBottom = dp;
    }

    public void render() {
        refresh();
    }

    public void refresh() {
        removeAllViews();
        // A header whose names are all blank is skipped, e.g. " , " gives no header row.
        if (headNames != null && !TextUtils.isEmpty(TextUtils.join("", headNames).trim())) {
            addRow(headNames, true);
        }
        if (data != null) {
            for (String[] row : data) {
                // Null rows are skipped; each row builds as many cells as it has entries, so rows
                // may differ in length.
                if (row != null) {
                    addRow(row, false);
                }
            }
        }
    }

    private void addRow(String[] cells, boolean header) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(getContext());
        int vertical = (int) (paddingTopBottom * density);
        row.setPadding(0, vertical, 0, vertical);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(cells[i]);
            cell.setTextSize(fontSize);
            int horizontal = (int) (columnPadding * density);
            cell.setPadding(horizontal, 0, horizontal, 0);
            cell.setGravity(getAlign(i) | Gravity.CENTER_VERTICAL);
            if (header || "bold".equalsIgnoreCase(at(textStyles, i))) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            String singleLine = at(singleLines, i);
            if ("1".equals(singleLine) || "true".equalsIgnoreCase(singleLine)) {
                cell.setSingleLine(true);
                cell.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (!header && bodyTextColors != null && i < bodyTextColors.length && bodyTextColors[i] != 0) {
                cell.setTextColor(bodyTextColors[i]);
            }
            // Zero width with the column's weight splits the row by weight, e.g. widths "2,1" give
            // the first column two thirds.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, getWeight(i)));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private float getWeight(int column) {
        try {
            return Float.parseFloat(at(widths, column));
        } catch (NumberFormatException | NullPointerException e) {
            // A missing entry makes at return null and parseFloat throw NullPointerException; a
            // non-number throws NumberFormatException. Both give weight 1.
            return 1;
        }
    }

    private int getAlign(int column) {
        String align = at(aligns, column);
        if ("left".equalsIgnoreCase(align)) {
            return Gravity.LEFT;
        } else if ("right".equalsIgnoreCase(align)) {
            return Gravity.RIGHT;
        }
        // Anything other than left or right, including a missing entry, centers the cell.
        return Gravity.CENTER_HORIZONTAL;
    }

    private static String at(String[] values, int index) {
        // Entries are trimmed, so "left, right" works; an index past the end gives null.
        return values != null && index < values.length ? values[index].trim() : null;
    }

    private static String[] split(String values) {
        // String.split drops trailing empty strings, so "1,2," gives two entries and a third
        // column uses the defaults.
        return values == null ? null : values.split(",");
    }
}
