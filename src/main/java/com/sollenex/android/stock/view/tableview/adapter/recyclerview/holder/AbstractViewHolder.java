package com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of any TableView cell, header or row header.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called with the row or column position whenever the holder is bound.
     */
    public void updateBackground(int pos) {
    }
}
