/*
 * Requests trade-detail lists for a symbol and delivers them as EventBus sticky events instead of
 * return values. On success, the reply is parsed on ThreadUtils.ioWorker rather than on the
 * callback thread. The parsed list is then wrapped in an event object and posted sticky, so a
 * subscriber that registers later still receives the latest result. Failures are ignored, so an
 * error produces no event at all. The two entry points differ in their request arguments and in
 * the event type they post.
 */
package com.sollenex.android.stock.chart;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.querier.results.TradeDetailResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.trade.TradeDetailData;
import com.sollenex.android.stockchart.model.StockTradeDetail;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rx.functions.Action0;

public class TradeDetailLoader {

    public static void loadTradeDetails(final String symbol, final long timeMillis) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().requestTradeDetails(symbol, timeMillis, 30, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject json) {
                // Parsing and posting are moved onto the io worker, off the thread the HTTP
                // callback runs on.
                ThreadUtils.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        ArrayList<StockTradeDetail> details = parseTradeDetails(json);
                        if (details != null) {
                            // Exceptions while building or posting the event are swallowed, so
                            // subscribers simply receive nothing. Parse errors, however, occur
                            // outside this try.
                            try {
                                TradeDetailData data = new TradeDetailData(details);
                                // Tags the event with the requested symbol and sets its flags
                                // before it is published.
                                data.source = symbol;
                                data.loaded = true;
                                data.reversed = true;
                                // A sticky post replaces the previous TradeDetailData, so only the
                                // latest one is kept for later subscribers.
                                EventBus.getDefault().postSticky(data);
                            } catch (Exception err) {
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(SNBFClientException exception) {
            }
        });
    }

    /**
     * Same flow as loadTradeDetails, but totalCount is also passed to the request, and the result
     * is posted as a TradeDetailResult. Subscribers to TradeDetailData therefore do not receive
     * it.
     */
    public static void loadTradeDetailsFiltered(final String symbol, final int totalCount, final long timeMillis) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().requestTradeDetails(symbol, timeMillis, totalCount, 30,
                new HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(final JsonObject json) {
                        ThreadUtils.ioWorker.schedule(new Action0() {
                            @Override
                            public void call() {
                                ArrayList<StockTradeDetail> details = parseTradeDetails(json);
                                if (details != null) {
                                    try {
                                        TradeDetailResult data = new TradeDetailResult(details);
                                        data.message = symbol;
                                        data.completed = true;
                                        data.cached = true;
                                        // Posted sticky, so the most recent TradeDetailResult
                                        // waits for subscribers that register later.
                                        EventBus.getDefault().postSticky(data);
                                    } catch (Exception err) {
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(SNBFClientException exception) {
                    }
                });
    }

    private static ArrayList<StockTradeDetail> parseTradeDetails(JsonObject json) {
        // A null reply yields null, which both callers treat as nothing to post. Otherwise the
        // reply must contain a data object with an items array.
        if (json != null) {
            JsonObject data = json.getAsJsonObject("data");
            // The TypeToken captures the full generic type ArrayList<StockTradeDetail>, so Gson
            // builds StockTradeDetail elements instead of generic maps.
            Type listType = new TypeToken<ArrayList<StockTradeDetail>>() {
            }.getType();
            return GsonUtil.getGson().fromJson(data.get("items").getAsJsonArray(), listType);
        }
        return null;
    }
}
