/*
 * Wraps one pankou snapshot; updateTime and hasData stay null and false until set after
 * construction.
 */
package com.sollenex.android.stockchart.trade;

import com.sollenex.android.stockchart.model.StockTradePankou;

public class TradePankouData {
    public StockTradePankou pankou;
    public String updateTime;
    public boolean hasData;

    public TradePankouData(StockTradePankou stockTradePankou) {
        this.pankou = stockTradePankou;
    }
}
