/*
 * Names a stock either by StockQuote or by symbol string, plus an index; each constructor fills
 * one of the two and leaves the other null.
 */
package com.sollenex.android.common.querier.requests;

import com.sollenex.android.stock.model.StockQuote;

public class SymbolQuery implements Query {

    public SymbolQuery(StockQuote quote, int index) {
        this.quote = quote;
        this.index = index;
    }

    public SymbolQuery(String symbol, int index) {
        this.symbol = symbol;
        this.index = index;
    }

    public StockQuote quote;
    public int index;
    public String symbol;
}
