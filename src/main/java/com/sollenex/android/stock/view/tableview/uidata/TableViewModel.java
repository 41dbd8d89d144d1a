/*
 * Turns raw table data into the cell lists a table view displays, and hands out sort icons.
 * Callers replace the row heights, per-row cell texts and column titles through the setters. Each
 * getter then rebuilds fresh cell objects from whatever lists are current, so data must be set
 * before reading and every call allocates new lists. The layout is fixed at five columns.
 */
package com.sollenex.android.stock.view.tableview.uidata;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

public class TableViewModel {
    private List<Integer> rowHeights;
    private Context context;
    private List<List<SpannableString>> cellTexts;
    private List<String> columnTitles;
    private final Drawable ascendingIconHighlighted;
    private final Drawable ascendingIcon;
    private final Drawable descendingIcon;
    private final Drawable descendingIconHighlighted;

    public TableViewModel(Context context) {
        this.rowHeights = new ArrayList();
        this.cellTexts = new ArrayList();
        this.columnTitles = new ArrayList();
        this.context = context;
        // All four icon fields are loaded from the same drawable resource, so each icon variant
        // currently looks identical.
        this.ascendingIconHighlighted = ContextCompat.getDrawable(context, R.drawable.btn_add);
        this.ascendingIcon = ContextCompat.getDrawable(context, R.drawable.btn_add);
        this.descendingIcon = ContextCompat.getDrawable(context, R.drawable.btn_add);
        this.descendingIconHighlighted = ContextCompat.getDrawable(context, R.drawable.btn_add);
    }

    /**
     * One header per row of cellTexts, keyed by the row index and labelled "row i". rowHeights
     * must have at least as many entries as cellTexts, or get throws IndexOutOfBoundsException.
     */
    private List<RowHeaderCell> buildRowHeaders() {
        List<RowHeaderCell> cellList = new ArrayList();

        for (int i = 0; i < this.cellTexts.size(); ++i) {
            cellList.add(new RowHeaderCell(String.valueOf(i), "row " + i, this.rowHeights.get(i)));
        }

        return cellList;
    }

    private List<ColumnHeaderCell> buildColumnHeaders() {
        List<ColumnHeaderCell> cellList = new ArrayList();

        for (int i = 0; i < 5; ++i) {
            // Titles are used only when at least five exist. With three titles, all five headers
            // show "--" rather than a partial set.
            String title = this.columnTitles.size() < 5 ? "--" : this.columnTitles.get(i);
            cellList.add(new ColumnHeaderCell(String.valueOf(i), title));
        }

        return cellList;
    }

    private List<List<TableCell>> buildCells() {
        List<List<TableCell>> lists = new ArrayList();

        for (int j = 0; j < this.cellTexts.size(); ++j) {
            List<TableCell> rowList = new ArrayList();

            // Every row must hold at least five cells; extra cells are ignored.
            for (int i = 0; i < 5; ++i) {
                Object data = this.cellTexts.get(j).get(i);
                // Key is column then row, so column 2 of row 7 gets "2-7".
                String id = "" + i + "-" + j;
                rowList.add(new TableCell(id, data));
            }

            lists.add(rowList);
        }

        return lists;
    }

    /**
     * The flag chooses ascending versus descending, and orderValue 1 chooses the highlighted
     * variant. For example, (1, false) returns descendingIconHighlighted.
     */
    public Drawable getSortIcon(int orderValue, boolean highLighted) {
        if (highLighted) {
            return orderValue == 1 ? this.ascendingIconHighlighted : this.ascendingIcon;
        }
        return orderValue == 1 ? this.descendingIconHighlighted : this.descendingIcon;
    }

    /**
     * Rebuilds on every call from the current cellTexts.
     */
    public List<List<TableCell>> getCells() {
        return this.buildCells();
    }

    public List<RowHeaderCell> getRowHeaders() {
        return this.buildRowHeaders();
    }

    public List<ColumnHeaderCell> getColumnHeaders() {
        return this.buildColumnHeaders();
    }

    public void setRowHeights(List<Integer> rowHeights) {
        this.rowHeights = rowHeights;
    }

    public void setCellTexts(List<List<SpannableString>> cellTexts) {
        this.cellTexts = cellTexts;
    }

    public void setColumnTitles(List<String> columnTitles) {
        this.columnTitles = columnTitles;
    }
}
