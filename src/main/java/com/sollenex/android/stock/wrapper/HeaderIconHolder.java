/*
 * Carries a StockHeaderIcon in a public mutable field, so a receiver can read or replace it.
 */
package com.sollenex.android.stock.wrapper;

import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;

/**
 * Wrapper 类，用来传递 header icon 对象。
 */

public class HeaderIconHolder {

    public StockHeaderIcon headerIcon;

    public HeaderIconHolder(StockHeaderIcon headerIcon) {
        this.headerIcon = headerIcon;
    }
}
