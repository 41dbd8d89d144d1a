package com.sollenex.android.stock.view.scrollabletable;

import android.view.View;

/**
 * The header row of a ScrollableTable, under the name that the stock screener's result table uses
 * for its header holder.
 */
public class ScrollableTableHeader {

    public static class HeaderViewHolder extends com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
