/*
 * Mutable holder that pairs a StockQuote with an int index; its single constructor sets both
 * public fields.
 */
package com.sollenex.android.common.querier.requests;

import com.sollenex.android.stock.model.StockQuote;

public class StockQuoteQuery implements Query {

    public StockQuoteQuery(StockQuote quote, int index) {
        this.quote = quote;
        this.index = index;
    }

    public StockQuote quote;
    public int index;
}
