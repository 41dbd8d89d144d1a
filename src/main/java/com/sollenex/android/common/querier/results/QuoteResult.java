/*
 * Wraps the Quotec passed to its constructor; cached stays false until it is set.
 */
package com.sollenex.android.common.querier.results;

import com.sollenex.android.stock.model.Quotec;

public class QuoteResult {
    public QuoteResult(Quotec quote) {
        this.quote = quote;
    }

    public Quotec quote;
    public boolean cached;
}
