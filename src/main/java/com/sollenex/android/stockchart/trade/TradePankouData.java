package com.sollenex.android.stockchart.trade;

import com.sollenex.android.stockchart.model.StockTradePankou;

public class TradePankouData {
    public StockTradePankou pankou;
    public String updateTime;
    public boolean hasData;
    public String symbol;

    /**
     * Only pankou is set here. hasData starts false and updateTime null.
     */
    public TradePankouData(StockTradePankou stockTradePankou) {
        this.pankou = stockTradePankou;
    }
}
