package com.sollenex.android.stock.view.scrollabletable.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one header cell of a ScrollableTable.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
