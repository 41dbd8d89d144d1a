/*
 * Polls three capital endpoints for one stock symbol on a background worker, writes the parsed
 * results into a shared StockCapitalData item, and then asks the fund page adapter to redraw.
 * startPolling schedules the assort, flow and history fetches to run at once and then every 30, 5
 * and 30 seconds. stopPolling cancels all three, and restartPolling and pausePolling are built on
 * it. Each reply either replaces its part of the item (assort, flowLines, history) or sets that
 * part to null when the payload has no data. Failed requests change nothing, so the next tick
 * simply tries again.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.CapitalAssort;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundFragment;
import com.sollenex.android.stock.view.CapitalFlowLineChart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class CapitalFlowPresenter {

    private SDPageFundFragment.FundPageAdapter adapter;
    /**
     * This item is shared with the adapter's page: the fetch callbacks overwrite its assort,
     * flowLines and history fields and then notify the adapter.
     */
    private StockCapitalData item;
    private StockQuote quote;
    /**
     * These hold the handles of the periodic tasks and stay null until startPolling runs;
     * stopPolling uses them to cancel the tasks.
     */
    private Subscription assortPollSub = null;
    private Subscription flowPollSub = null;
    private Subscription historyPollSub = null;

    public CapitalFlowPresenter(StockCapitalData item, StockQuote quote, SDPageFundFragment.FundPageAdapter adapter) {
        this.item = item;
        this.quote = quote;
        this.adapter = adapter;
    }

    /**
     * Each task starts with zero delay, so the page gets data at once instead of waiting a full
     * period. Calling this twice without stopPolling would replace the stored handles and leave
     * the earlier tasks scheduled, which is why restartPolling stops first.
     */
    public void startPolling() {
        assortPollSub = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                fetchAssort();
            }
        }, 0, 30, TimeUnit.SECONDS);

        // This task runs fetchFlow every 5 seconds, six times as often as the other two fetches.
        historyPollSub = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                fetchFlow();
            }
        }, 0, 5, TimeUnit.SECONDS);

        flowPollSub = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                fetchHistory();
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    private void fetchAssort() {
        // getOrCreateInstance is called only for its side effect, so that a session exists before
        // getHttpClient is used; its return value is ignored.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getCapitalAssort(quote.symbol, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                JsonElement jsonElement = jsonObject.get("data");
                // A missing "data" key, a JSON null (whose toString is "null") and an empty object
                // "{}" all count as no data. In those cases assort is cleared, so the page shows
                // nothing rather than old figures.
                if (jsonElement == null || "null".equals(jsonElement.toString()) || "{}".equals(jsonElement.toString())) {
                    item.assort = null;
                } else {
                    JsonObject dataObj = jsonObject.getAsJsonObject("data");

                    CapitalAssort assort = new CapitalAssort();
                    // Each amount is taken as a magnitude and divided by 10000. For example, a
                    // sell_large of -250000 becomes 25.0. A missing field reads as 0 through
                    // getDoubleOrZero.
                    assort.setSellLarge(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "sell_large")) / 10000);
                    assort.setSellMedium(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "sell_medium")) / 10000);
                    assort.setSellSmall(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "sell_small")) / 10000);
                    assort.setSellTotal(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "sell_total")) / 10000);

                    assort.setBuyLarge(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "buy_large")) / 10000);
                    assort.setBuyMedium(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "buy_medium")) / 10000);
                    assort.setBuySmall(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "buy_small")) / 10000);
                    assort.setBuyTotal(Math.abs(JsonParser2.getDoubleOrZero(dataObj, "buy_total")) / 10000);

                    // The timestamp is copied without scaling.
                    assort.setTimestamp(JsonParser2.getLongOrZero(dataObj, "timestamp"));

                    item.assort = assort;
                }
                // The adapter is notified after either branch, so a cleared value also reaches the
                // view.
                adapter.notifyDataSetChanged();
            }

            // Errors are ignored here. The previous assort stays in place until a later poll
            // succeeds.
            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    private void fetchFlow() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getCapitalFlow(quote.symbol, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                JsonElement jsonElement = jsonObject.get("data");
                // Unlike fetchAssort, an empty object "{}" is not treated as no data here. It
                // falls through and, having no items array, yields an empty flows list rather than
                // null.
                if (jsonElement == null || "null".equals(jsonElement.toString())) {
                    item.flowLines = null;
                } else {
                    JsonObject dataObj = jsonObject.getAsJsonObject("data");

                    JsonArray itemArr = dataObj.getAsJsonArray("items");

                    // The list is built even when items is missing or empty, so flowLines then
                    // becomes an empty list, not null.
                    List<CapitalFlowLineChart.DataPoint> flows = new ArrayList<>();
                    if (itemArr != null && itemArr.size() > 0) {
                        for (int i = 0; i < itemArr.size(); i++) {
                            JsonObject itemJson = itemArr.get(i).getAsJsonObject();
                            CapitalFlowLineChart.DataPoint dp = new CapitalFlowLineChart.DataPoint();
                            dp.price = JsonParser2.getDoubleOrZero(itemJson, "amount");
                            dp.netFlow = JsonParser2.getDoubleOrZero(itemJson, "amount");
                            flows.add(dp);
                        }
                    }
                    item.flowLines = flows;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    private void fetchHistory() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getCapitalHistory(quote.symbol, 20, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                JsonElement jsonElement = jsonObject.get("data");
                if (jsonElement == null || "null".equals(jsonElement.toString())) {
                    item.history = null;
                } else {
                    JsonObject dataObj = jsonObject.getAsJsonObject("data");

                    CapitalHistory history = new CapitalHistory();
                    // When getStringOrNull gives the string "null" for a sum, the sum is stored as
                    // -1.0, which keeps it apart from a real 0. TextUtils.equals is false for a
                    // null string, so a key that yields null goes to getDoubleOrZero instead.
                    if (TextUtils.equals("null", JsonParser2.getStringOrNull(dataObj, "sum3"))) {
                        history.setSum3(-1.0);
                    } else {
                        history.setSum3(JsonParser2.getDoubleOrZero(dataObj, "sum3"));
                    }
                    if (TextUtils.equals("null", JsonParser2.getStringOrNull(dataObj, "sum5"))) {
                        history.setSum5(-1.0);
                    } else {
                        history.setSum5(JsonParser2.getDoubleOrZero(dataObj, "sum5"));
                    }
                    if (TextUtils.equals("null", JsonParser2.getStringOrNull(dataObj, "sum10"))) {
                        history.setSum10(-1.0);
                    } else {
                        history.setSum10(JsonParser2.getDoubleOrZero(dataObj, "sum10"));
                    }
                    if (TextUtils.equals("null", JsonParser2.getStringOrNull(dataObj, "sum20"))) {
                        history.setSum20(-1.0);
                    } else {
                        history.setSum20(JsonParser2.getDoubleOrZero(dataObj, "sum20"));
                    }

                    JsonArray itemArr = dataObj.getAsJsonArray("items");

                    // setItmes is called only when the array has entries. An empty or missing
                    // items array therefore leaves the history's item list as CapitalHistory
                    // creates it.
                    if (itemArr != null && itemArr.size() > 0) {
                        List<CapitalHistory.CapitalHistoryItem> items = new ArrayList<CapitalHistory.CapitalHistoryItem>();
                        for (int i = 0; i < itemArr.size(); i++) {
                            JsonObject itemJson = itemArr.get(i).getAsJsonObject();
                            // This local item shadows the item field only inside the loop. The
                            // item.history assignment below lies outside the loop and so targets
                            // the field.
                            CapitalHistory.CapitalHistoryItem item = new CapitalHistory.CapitalHistoryItem();
                            item.setAmout(JsonParser2.getDoubleOrZero(itemJson, "amount"));
                            item.setTimestamp(JsonParser2.getLongOrZero(itemJson, "timestamp"));
                            items.add(item);
                        }

                        history.setItmes(items);
                    }

                    item.history = history;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    /**
     * Each handle is checked for null and for an earlier unsubscribe, so calling this before
     * startPolling or more than once does nothing extra. The handles are not reset to null
     * afterwards.
     */
    public void stopPolling() {
        if (null != assortPollSub && !assortPollSub.isUnsubscribed()) {
            assortPollSub.unsubscribe();
        }
        if (null != flowPollSub && !flowPollSub.isUnsubscribed()) {
            flowPollSub.unsubscribe();
        }
        if (null != historyPollSub && !historyPollSub.isUnsubscribed()) {
            historyPollSub.unsubscribe();
        }
    }

    public void restartPolling() {
        stopPolling();
        startPolling();
    }

    /**
     * Pausing keeps no state of its own. Polling resumes through restartPolling or startPolling.
     */
    public void pausePolling() {
        stopPolling();
    }
}
