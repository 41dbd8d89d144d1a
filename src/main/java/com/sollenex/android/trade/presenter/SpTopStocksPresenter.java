/*
 * Polls a ranking of top bought and sold stocks every three seconds, and checks the user's account
 * status. loadTopStocks cancels any running poll, then schedules a periodic task on
 * ThreadUtils.mainThreadWorker that starts at once, and registers it with the view as a
 * BaseFragment; refreshCubeStatus cancels it. pollSubscription is the only state the two share.
 * The view must be both a HostLiveness and a BaseFragment. checkSpAccount is a one-off request
 * that sends the view either a URL or a message with button links, depending on the returned code.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.SpTopStocksContract;
import com.sollenex.android.trade.model.SpTopStock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class SpTopStocksPresenter implements SpTopStocksContract.SpTopStocksPresenter {
    private static final String TAG = "SpTopStocksPresenter";
    private SpTopStocksContract.SpTopStocksView view = null;
    /**
     * Holds the running poll so a new load or refreshCubeStatus can stop it; null until
     * loadTopStocks runs.
     */
    private Subscription pollSubscription = null;

    public SpTopStocksPresenter(SpTopStocksContract.SpTopStocksView view) {
        this.view = view;
    }

    /**
     * 每3秒轮询一次买卖排行
     */
    @Override
    public void loadTopStocks() {
        // Unsubscribing first keeps at most one poll alive, so repeated calls do not stack request
        // streams.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        pollSubscription = ThreadUtils.mainThreadWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                ApiSession.getOrCreateInstance();
                ApiSession.getHttpClient().fetchSpTopStocks(3, new HostBoundRequest<JsonObject>((HostLiveness) view) {
                    @Override
                    public void onError(SNBFClientException error) {
                        // A failed tick only shows a toast; the periodic task keeps running and
                        // tries again three seconds later.
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        List<SpTopStock> topBuyStocks = null;
                        List<SpTopStock> topSellStocks = null;
                        // data must be non-null; a missing top_buy or top_sell key reaches the
                        // view as null rather than as an empty list.
                        if (data.has("top_buy")) {
                            topBuyStocks = GsonUtil.getGson().fromJson(data.get("top_buy"), new TypeToken<List<SpTopStock>>() {} .getType());
                        }
                        if (data.has("top_sell")) {
                            topSellStocks = GsonUtil.getGson().fromJson(data.get("top_sell"), new TypeToken<List<SpTopStock>>() {} .getType());
                        }
                        view.showTopStocks(topBuyStocks, topSellStocks);
                    }
                });
            }
        }, 0, 3, TimeUnit.SECONDS);

        ((BaseFragment) view).addSubscription(pollSubscription);
    }

    @Override
    public void refreshCubeStatus() {
        // Stops polling; with no active poll this does nothing.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void checkSpAccount() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchSpAccountStatus(new HostBoundRequest<JsonObject>((HostLiveness) view) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(JsonObject response) {
                // code defaults to empty, so a response without a code matches no branch and the
                // view is not called.
                String code = "";
                String url = "";
                if (JsonParser2.getStringOrNull(response, "code") != null) {
                    code = response.get("code").getAsString();
                }
                // On code 60000 the view gets sp_url, or an empty string when that key is absent.
                if (code.equals("60000")) {
                    if (JsonParser2.getStringOrNull(response, "sp_url") != null) {
                        url = response.get("sp_url").getAsString();
                    }
                    view.jumpToMySpCube(url);
                } else if (code.equals("200002") || code.equals("200001")) {
                    // For the two listed codes, the button array becomes a title-to-url map in
                    // response order, and a repeated title keeps the last url. With no buttons the
                    // view is not called at all. Each element must be an object with title and url
                    // strings.
                    if (!JsonParser2.isMissing(response, "button") && response.get("button").getAsJsonArray().size() > 0) {
                        Map<String, String> map = new LinkedTreeMap<String, String> ();
                        for (JsonObject obj : (Iterable<JsonObject>) (Iterable) response.get("button").getAsJsonArray()) {
                            map.put(obj.get("title").getAsString(), obj.get("url").getAsString());
                        }
                        String msg = "";
                        if (JsonParser2.getStringOrNull(response, "msg") != null) {
                            msg = response.get("msg").getAsString();
                        }
                        view.doActionIfHasNoSp(msg, map);
                    }
                }
            }
        });
    }
}
