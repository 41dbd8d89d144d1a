package com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder;

import android.view.View;

import com.sollenex.android.stock.view.tableview.sort.SortState;

/**
 * A column header holder, which also hears when its column's sort state changes.
 */
public abstract class CommandHandler extends AbstractViewHolder {
    public CommandHandler(View itemView) {
        super(itemView);
    }

    public abstract void onSortStateChanged(SortState state);
}
