/*
 * Contract for fetching quote, stock and time-sharing data: each method takes request parameters
 * as a string map and hands its result or exception to a RequestCallback.
 */
package com.sollenex.android.stockchart.api;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

public interface StockDataService {

    void fetchQuoteJson(Map<String, String> params, RequestCallback<JsonElement> callback);

    void fetchStockJson(Map<String, String> params, RequestCallback<JsonElement> callback);

    void fetchTimeSharing(Map<String, String> params, RequestCallback<TimeSharingList> callback);
}
