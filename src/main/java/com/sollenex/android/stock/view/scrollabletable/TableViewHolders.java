package com.sollenex.android.stock.view.scrollabletable;

import android.view.View;

/**
 * The holders of a ScrollableTable under the name that the calendar, financial and forecast
 * tables import.
 */
public class TableViewHolders {

    public static class HeaderViewHolder extends com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
