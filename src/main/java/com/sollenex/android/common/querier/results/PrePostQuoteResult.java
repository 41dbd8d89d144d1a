package com.sollenex.android.common.querier.results;

import com.sollenex.android.stock.model.PrePostQuotec;

public class PrePostQuoteResult {
    public PrePostQuotec prePostQuote;
    public boolean hasError;
    public String message;
    public String symbol;
    /**
     * True when the quote came from a push rather than a request.
     */
    public boolean fromPush;

    /**
     * Only the quote is set here; hasError starts false and message null.
     */
    public PrePostQuoteResult(PrePostQuotec prePostQuote) {
        this.prePostQuote = prePostQuote;
    }
}
