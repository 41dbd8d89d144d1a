/*
 * Holds a StockTradeDetail list with a symbol, a message and cached and completed flags; the
 * constructor sets only the list, so the other fields start null or false.
 */
package com.sollenex.android.common.querier.results;

import com.sollenex.android.stockchart.model.StockTradeDetail;

import java.util.List;

public class TradeDetailResult {
    public TradeDetailResult(List<StockTradeDetail> tradeDetails) {
        this.tradeDetails = tradeDetails;
    }

    public List<StockTradeDetail> tradeDetails;
    public String message;
    public String symbol;
    public boolean cached;
    public boolean completed;
}
