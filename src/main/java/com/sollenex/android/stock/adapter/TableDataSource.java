/*
 * Declares what a table view needs from its data: column and row counts, column widths, row
 * heights and cell widths, cell views built with convertView reuse across getViewTypeCount()
 * types, and DataSetObserver registration for change notices.
 */
package com.sollenex.android.stock.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableDataSource {
    int getColumnCount();

    int getColumnWidth(int column);

    int getRowCount();

    int getRowHeight(int row);

    View getView(int row, int column, View convertView, ViewGroup parent);

    int getViewTypeCount();

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);

    int getCellWidth(int row,int column);
}
