/*
 * Pairs a StockFollowInfo with a name in two public mutable fields that the constructor fills as
 * given.
 */
package com.sollenex.android.stock.wrapper;

import com.sollenex.android.stock.model.StockFollowInfo;

public class StockFollowItem {
    public StockFollowInfo followInfo;
    public String name;

    public StockFollowItem(StockFollowInfo stockFollowInfo, String name) {
        this.followInfo = stockFollowInfo;
        this.name = name;
    }
}
