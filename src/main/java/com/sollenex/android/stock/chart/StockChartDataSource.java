/*
 * Implements StockDataService by forwarding each of its three fetches to ApiSession's HTTP client.
 * Each fetch wraps the caller's RequestCallback in a HostBoundRequest built with the HostLiveness
 * supplied at construction. Results and failures are passed through unchanged. A null callback is
 * accepted, and then the response is simply dropped. The three methods differ only in the client
 * call they make and the result type they relay.
 */
package com.sollenex.android.stock.chart;

import com.google.gson.JsonElement;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.api.RequestCallback;
import com.sollenex.android.stockchart.api.StockDataService;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

public class StockChartDataSource implements StockDataService {

    /**
     * Handed to every HostBoundRequest this source creates, so all requests from one instance
     * share it.
     */
    private HostLiveness client;

    public StockChartDataSource(HostLiveness client) {
        this.client = client;
    }

    @Override
    public void fetchTimeSharing(Map<String, String> params, final RequestCallback<TimeSharingList> callback) {
        // A new anonymous request is built per call; callback is final so the inner class can
        // capture it.
        HostBoundRequest<TimeSharingList> request = new HostBoundRequest<TimeSharingList>(client) {
            @Override
            public void onSuccess(TimeSharingList t) {
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        };

        // The return value is discarded. In all three fetches this call comes before
        // getHttpClient, and that order should be kept.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getTimeSharing(params, request);
    }

    @Override
    public void fetchQuoteJson(Map<String, String> params, final RequestCallback<JsonElement> callback) {
        // Same relay as fetchTimeSharing, but for a raw JsonElement from the quote endpoint.
        HostBoundRequest<JsonElement> request = new HostBoundRequest<JsonElement>(client) {
            @Override
            public void onSuccess(JsonElement t) {
                if (callback != null) {
                    callback.onSuccess( t);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        };
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getQuoteJson(params, request);
    }

    @Override
    public void fetchStockJson(Map<String, String> params, final RequestCallback<JsonElement> callback) {
        // Identical to fetchQuoteJson except that it calls getStockJson.
        HostBoundRequest<JsonElement> request = new HostBoundRequest<JsonElement>(client) {
            @Override
            public void onSuccess(JsonElement t) {
                if (callback != null) {
                    callback.onSuccess( t);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        };
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getStockJson(params, request);
    }
}
