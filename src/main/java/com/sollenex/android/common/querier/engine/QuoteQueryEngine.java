/*
 * Fetches quotes and trade details for one or more comma-separated symbols taken from a
 * SymbolQuery, on top of QueryEngine's heartbeat and subscription flow. fetchData and fetchInitial
 * both run the HTTP path. Quotes are requested in batches and each is posted as a QuoteResult.
 * Trade details are requested only for a single symbol and posted as a sticky TradeDetailData. A
 * sticky PankouView.CountDownFinishedEvent for the same symbol string triggers another detail
 * request, and stop removes this engine from EventBus.
 */
package com.sollenex.android.common.querier.engine;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ListUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.querier.PushLogger;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stockchart.trade.TradeDetailData;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.view.pankou.PankouView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;

public class QuoteQueryEngine extends QueryEngine {


    public QuoteQueryEngine(long period) {
        super(period);
    }

    /**
     * Shared by fetchData and fetchInitial; with no query set it returns without making any
     * request.
     */
    private void resetTimer() {

        if (getParam() == null) {
            return;
        }

        fetchQuotes();
        sendRequest();

    }


    /**
     * 发送Http明细请求
     */
    private void sendRequest() {
        // A comma-separated symbol list skips the detail request entirely.
        if (hasMultipleSymbols()) {
            return;
        }
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTradeDetails(getSymbols(), 30, new HttpCallback<JsonObject>() {
            @Override
            public void onError(SNBFClientException exception) {
                PushLogger.warn("QuoteQueryEngine", "http-fail，" + exception.getMessage());
            }

            @Override
            public void onResponse(final JsonObject response) {

                // Scheduled even when response is null; parseDetails then returns null and nothing
                // is posted.
                ThreadUtils.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        ArrayList<StockTradeDetail> details = parseDetails(response);
                        if (details != null) {
                            try {
                                PushLogger.warn("QuoteQueryEngine", "requestHttpDetail StockQuote:" +details);
                                TradeDetailData data = new TradeDetailData(details);
                                data.source = getSymbols();
                                data.loaded = true;
                                EventBus.getDefault().postSticky(data);
                                Logger2.info("QuoteQueryEngine", "http-明细更新成功");
                            } catch (Exception e) {
                                Logger2.info("QuoteQueryEngine", "http-明细更新失败" + e.getMessage());
                            }
                        }
                    }

                });

            }
        });
    }

    /**
     * Returns null unless the body has a "data" object holding an "items" array, which Gson turns
     * into StockTradeDetail objects; the caller treats null as no update.
     */
    private ArrayList<StockTradeDetail> parseDetails(JsonObject o) {
        if (o != null && o.has("data") && o.get("data").isJsonObject()) {
            JsonObject dataNode = o.getAsJsonObject("data");
            if (dataNode.has("items") && dataNode.get("items").isJsonArray()) {
                Type type = new TypeToken<ArrayList<StockTradeDetail>>() {}.getType();
                return GsonUtil.getGson().fromJson(dataNode.get("items").getAsJsonArray(), type);
            }
        }
        return null;
    }

    private void fetchQuotes() {
        final String symbols = getSymbols();
        if (TextUtils.isEmpty(symbols)) {
            return;
        }

        // The comma string is cut into lists with ListUtils.partition at size 50, and each
        // resulting list is joined back with commas into its own fetchQuotec call.
        List<List<String>> symbolArray = ListUtils.partition(Arrays.asList(symbols.split(",")), 50);
        for (final List<String> list : symbolArray) {
            ApiSession.getHttpClient().fetchQuotec(NumberFormatter.join(list, ","), new HttpCallback<ArrayList<Quotec>>() {
                @Override
                public void onError(SNBFClientException exception) {
                    PushLogger.warn("QuoteQueryEngine", "http-fail，" + exception.getMessage());
                }

                @Override
                public void onResponse(final ArrayList<Quotec> response) {


                    if (response != null && response.size() > 0) {
                        try {
                            PushLogger.debug("QuoteQueryEngine", "requestHttpQuotec StockQuote:" + response);
                            for (int i = 0; i < response.size(); i++) {
                                Quotec quotec = response.get(i);
                                QuoteResult quoteResult = new QuoteResult(quotec);
                                // Each quote is posted as a separate non-sticky QuoteResult with
                                // cached set, so only subscribers registered at that moment
                                // receive it.
                                quoteResult.cached = true;

                                Logger2.info("debugOrder", " Engine:" + quotec.current);
                                EventBus.getDefault().post(quoteResult);
                            }
                            PushLogger.debug("QuoteQueryEngine", "http-股价更新成功");
                        } catch (Exception e) {
                            Logger2.info("QuoteQueryEngine", "http-股价更新失败" + e.getMessage());
                        }
                    }

                }
            });
        }


    }


    @Override
    protected void fetchData() {
        resetTimer();
    }

    /**
     * A non-null param must be a SymbolQuery or the cast throws; null tells QueryEngine to skip
     * the send.
     */
    @Override
    protected Request buildSubRequest() {
        if (getParam() != null) {

            SymbolQuery query = (SymbolQuery) getParam();
            return Request.getQuotesSub(getSymbols(), query.index);
        }

        return null;
    }


    @Override
    protected Request buildCancelRequest() {
        if (getParam() != null) {
            SymbolQuery query = (SymbolQuery) getParam();
            return Request.cancelQuotesSub(getSymbols(), query.index);
        }
        return null;
    }


    /**
     * Besides QueryEngine.stop's timer reset and cancel request, removes this engine from EventBus
     * so the countdown handler stops firing.
     */
    @Override
    public void stop() {
        super.stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so an event posted before registration still arrives. It matches only when
     * event.symbol equals the full symbol string. It then repeats the detail request and removes
     * the sticky event so it is not delivered again.
     */
    @Subscribe(
            sticky = true
    )
    public void onReceiveEventRefreshDetailHttp(PankouView.CountDownFinishedEvent event) {

        if (TextUtils.equals(event.symbol, getSymbols())) {
            sendRequest();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * query.symbol takes precedence over the quote's symbol; null when neither is set.
     */
    private String getSymbols() {
        if (getParam() != null) {
            SymbolQuery query = (SymbolQuery) getParam();
            if (query != null && query.symbol != null) {
                return query.symbol;
            } else if (query != null && query.quote != null) {
                return query.quote.symbol;
            }
        }
        return null;
    }

    /**
     * True only for a non-null string containing a comma: "X1,X2" gives true, while "X1" and null
     * give false.
     */
    private boolean hasMultipleSymbols() {
        String s = getSymbols();
        return !(s == null || !s.contains(","));
    }


    @Override
    protected void fetchInitial() {
        resetTimer();
    }

    /**
     * Batch queries with a comma in query.symbol refresh on every heartbeat; otherwise
     * isMarketOpen decides.
     */
    @Override
    protected boolean shouldRefresh() {

        if (getParam() != null) {
            SymbolQuery query = (SymbolQuery) getParam();
            //批量推送
            if (query.symbol != null && query.symbol.contains(",")) {
                return true;
            }
        }

        return isMarketOpen();
    }

    /**
     * Only quote types that require privilege are checked against PrivilegeManager; every other
     * case, including no query or no quote, returns true.
     */
    private boolean isMarketOpen() {
        if (getParam() != null) {
            SymbolQuery query = (SymbolQuery) getParam();
            if (query.quote != null && PriceFormatter.requiresPrivilege(query.quote.type)) {
                return PrivilegeManager.getInstance().hasQuotePermission(query.quote.type);
            }
        }
        return true;
    }

}
