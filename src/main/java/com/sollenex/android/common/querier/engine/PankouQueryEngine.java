/*
 * Keeps the order book and broker queue for one quote current, on top of QueryEngine's heartbeat
 * and subscription flow. setParam stores the StockQuoteQuery and its quote. The base timer then
 * calls fetchInitial and, while shouldRefresh holds, subscribes via buildSubRequest. It falls back
 * to fetchData when there is no message service or the subscription fails. fetchData issues the
 * HTTP order-book request, plus the broker request for some quote types, and each response is
 * parsed on ThreadUtils.ioWorker and posted as a sticky EventBus event.
 */
package com.sollenex.android.common.querier.engine;

import com.google.gson.JsonObject;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.querier.PushLogger;
import com.sollenex.android.common.querier.requests.Query;
import com.sollenex.android.common.querier.requests.StockQuoteQuery;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.chart.StockTradeBrokerManager;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.trade.TradeBrokerData;
import com.sollenex.android.stockchart.trade.TradePankouData;
import com.sollenex.android.stockchart.model.StockTradeBroker;
import com.sollenex.android.stockchart.model.StockTradePankou;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;

public class PankouQueryEngine extends QueryEngine {

    /**
     * Set from the query given to setParam; isNormalStock and isSpecialType read its type
     * directly, so setParam with a non-null query must run before any fetch.
     */
    private StockQuote quote;

    public PankouQueryEngine(long period) {
        super(period);
    }

    /**
     * Requests the order book over HTTP and parses it on ThreadUtils.ioWorker; any parse exception
     * is caught and logged, so a malformed body only drops that update.
     */
    private void resetTimer() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchPankou(getSymbol(), isNormalStock(), new HttpCallback<JsonObject>() {
            @Override
            public void onError(SNBFClientException e) {
                e.printStackTrace();
                PushLogger.warn("PankouQueryEngine", "http盘口更新失败，" + e.getMessage());
            }

            @Override
            public void onResponse(final JsonObject response) {
                if (response != null) {
                    ThreadUtils.ioWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            try {
                                TradePankouData data = new TradePankouData(parsePankou(response));
                                data.hasData = true;
                                data.updateTime = getSymbol();

                                // postSticky keeps this as the latest TradePankouData on the bus,
                                // so subscribers registering later still receive it, and each new
                                // post replaces the previous one.
                                EventBus.getDefault().postSticky(data);
                                PushLogger.debug("PankouQueryEngine", "http盘口更新成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                                PushLogger.warn("PankouQueryEngine", "http盘口更新失败" + e.getMessage());
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Private, so it is separate from QueryEngine's subscription sendRequest; it requests the
     * broker queue only when the quote type requires privilege or quote permission is lacking, and
     * otherwise does nothing.
     */
    private void sendRequest() {
        if (isSpecialType() || !isMarketOpen()) {
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().fetchTradeBrokers(getSymbol(), new HttpCallback<JsonObject>() {
                @Override
                public void onError(SNBFClientException e) {
                    e.printStackTrace();
                    PushLogger.warn("PankouQueryEngine", "http经纪商更新失败，" + e.getMessage());
                }

                @Override
                public void onResponse(final JsonObject response) {
                    if (response != null) {
                        ThreadUtils.ioWorker.schedule(new Action0() {
                            @Override
                            public void call() {
                                try {
                                    // Broker state is cleared before both sides are parsed from
                                    // the same response, so one reply does not mix with brokers
                                    // from an earlier one.
                                    StockTradeBrokerManager.getInstance().resetBrokers();
                                    List<StockTradeBroker> buyBrokerList = StockTradeBrokerManager.getInstance().parseBuyBrokers(response);
                                    List<StockTradeBroker> sellBrokerList = StockTradeBrokerManager.getInstance().parseSellBrokers(response);

                                    TradeBrokerData data = new TradeBrokerData(buyBrokerList, sellBrokerList);
                                    data.hasMore = true;
                                    data.nextCursor = getSymbol();

                                    EventBus.getDefault().postSticky(data);
                                    PushLogger.debug("PankouQueryEngine", "http经纪商更新成功" + response.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PushLogger.warn("PankouQueryEngine", "http经纪商更新失败" + e.getMessage());
                                }

                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Maps the response's "data" object into a StockTradePankou: header fields first, then ten
     * levels whose keys carry the level number. For example, level 3 reads bp3, bc3 and bn3 for
     * the buy side and sp3, sc3 and sn3 for the sell side. The list always holds ten items in
     * level order, with index 0 being level 1.
     */
    private StockTradePankou parsePankou(JsonObject response) {
        JsonObject itemObj = response.getAsJsonObject("data");

        StockTradePankou pankou = new StockTradePankou();
        pankou.setSymbol(JsonParser2.getStringOrNull(itemObj, "symbol"));
        pankou.setTimestamp(JsonParser2.getLongOrZero(itemObj, "timestamp"));

        pankou.setPrice(JsonParser2.getDoubleOrZero(itemObj, "current"));
        pankou.setBuyPct(JsonParser2.getDoubleOrZero(itemObj, "buypct"));
        pankou.setSellPct(JsonParser2.getDoubleOrZero(itemObj, "sellpct"));
        pankou.setDiff(JsonParser2.getIntOrZero(itemObj, "diff"));
        pankou.setRatio(JsonParser2.getDoubleOrZero(itemObj, "ratio"));
        pankou.setLevel(JsonParser2.getIntOrZero(itemObj, "level"));


        List<StockTradePankou.PankouTradeItem> items = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            StockTradePankou.PankouTradeItem tradeItem = new StockTradePankou.PankouTradeItem();

            tradeItem.setBuyPrice(JsonParser2.getDoubleOrZero(itemObj, "bp" + i));
            tradeItem.setBuyVolume(JsonParser2.getLongOrZero(itemObj, "bc" + i));
            tradeItem.setBuyNumber(JsonParser2.getIntOrZero(itemObj, "bn" + i));

            tradeItem.setSellPrice(JsonParser2.getDoubleOrZero(itemObj, "sp" + i));
            tradeItem.setSellVolume(JsonParser2.getLongOrZero(itemObj, "sc" + i));
            tradeItem.setSellNumber(JsonParser2.getIntOrZero(itemObj, "sn" + i));

            items.add(tradeItem);
        }

        pankou.setTradeItems(items);

        return pankou;
    }

    /**
     * QueryEngine's HTTP path, used when no message service is set and when a subscription or its
     * reply handling fails.
     */
    @Override
    protected void fetchData() {
        resetTimer();
        sendRequest();
    }

    @Override
    protected Request buildSubRequest() {
        // With no query, null makes QueryEngine skip the send; a non-null param must be a
        // StockQuoteQuery or the cast throws.
        if (getParam() != null) {
            StockQuoteQuery query = (StockQuoteQuery) getParam();
            return Request.getPankouSub(getSymbol(), query.index);
        }
        return null;
    }

    private String getSymbol() {
        if (getParam() != null) {
            return ((StockQuoteQuery) getParam()).quote.symbol;
        }
        return null;
    }

    @Override
    protected Request buildCancelRequest() {
        if (getParam() != null) {
            StockQuoteQuery query = (StockQuoteQuery) getParam();
            return Request.cancelPankouSub(getSymbol(), query.index);
        }
        return null;
    }

    @Override
    public void setParam(Query param) {
        super.setParam(param);
        if (param != null) {
            this.quote = ((StockQuoteQuery) param).quote;
        } else {
            this.quote = null;
        }
    }

    /**
     * Runs on the first heartbeat after start or restart, and fetches only when isMarketOpen
     * reports permission.
     */
    @Override
    protected void fetchInitial() {
        if (isMarketOpen()) {
            resetTimer();
            sendRequest();
        }
    }

    @Override
    protected boolean shouldRefresh() {
        if (getParam() != null) {
            return isMarketOpen();
        }

        return false;
    }

    private boolean isNormalStock() {
        return !PriceFormatter.isNonStockType(quote.type) && !PriceFormatter.isNonEquityType(quote.type);
    }

    private boolean isSpecialType() {
        if (PriceFormatter.requiresPrivilege(quote.type)) {

            return true;

        }
        return false;
    }

    /**
     * Returns whether PrivilegeManager grants quote permission for the query's quote type, and
     * false when no query is set.
     */
    private boolean isMarketOpen() {
        if (getParam() != null) {
            StockQuoteQuery query = (StockQuoteQuery) getParam();
            return PrivilegeManager.getInstance().hasQuotePermission(query.quote.type);
        }

        return false;
    }

}
