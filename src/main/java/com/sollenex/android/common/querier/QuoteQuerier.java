package com.sollenex.android.common.querier;

import com.sollenex.android.common.querier.engine.QueryEngine;

/**
 * The quote heartbeat controller under the name its callers use; all the work is
 * QuoteHeartbeatController's.
 */
public class QuoteQuerier extends QuoteHeartbeatController {

    public QuoteQuerier(QueryEngine querier) {
        super(querier);
    }
}
