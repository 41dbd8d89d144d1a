package com.sollenex.android.stock.view.tableview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays the column headers of a TableView out in one row.
 */
public class ColumnHeaderLayoutManager extends LinearLayoutManager {
    public ColumnHeaderLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
