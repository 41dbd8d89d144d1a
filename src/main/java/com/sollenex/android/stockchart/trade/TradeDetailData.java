/*
 * Wraps a list of trade details; loaded, reversed and source stay false or null until a caller
 * sets them.
 */
package com.sollenex.android.stockchart.trade;

import com.sollenex.android.stockchart.model.StockTradeDetail;

import java.util.List;

public class TradeDetailData {
    public List<StockTradeDetail> details; //交易明细
    public boolean loaded;
    public boolean reversed;
    public String source;

    public TradeDetailData(List<StockTradeDetail> stockTradeDetails) {
        this.details = stockTradeDetails;
    }

}
