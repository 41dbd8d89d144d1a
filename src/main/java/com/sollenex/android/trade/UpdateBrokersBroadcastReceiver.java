/*
 * Broadcast receiver that keeps TradeAccountManager's broker accounts in step with the server and
 * with account changes from the SDK side. The update-list action resolves a set of broker tids
 * (one target tid, else the cached config list, else DEFAULT_BROKER_TIDS) and sends one
 * broker-detail request per tid; each success rebuilds that tid's accounts and sends a local
 * success broadcast. The add and remove actions change TradeAccountManager directly, clear WebView
 * cookies when some tids are removed, and then send the same success broadcast.
 */
package com.sollenex.android.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;

import java.util.ArrayList;
import java.util.List;

public class UpdateBrokersBroadcastReceiver extends BroadcastReceiver implements HostLiveness {

    /**
     * Fallback tid list, used when the intent names no target and no broker config is cached.
     */
    private static final String[] DEFAULT_BROKER_TIDS = new String[]{"PAMID", "GLZQ", "GJZQ"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The lock serializes onReceive calls on this instance; the network callbacks run later,
        // outside it.
        synchronized (this) {
            if (action.equals("com.sollenex.android.action.updateBrokerList")) {
                String[] tids = DEFAULT_BROKER_TIDS;


                //指定需要更新的券商ID
                Bundle extras = intent.getExtras();
                // A non-empty extra_target_tid limits the refresh to that one broker.
                if (extras != null && !TextUtils.isEmpty(intent.getExtras().getString
                        ("extra_target_tid"))) {
                    tids = new String[]{
                            intent.getExtras().getString("extra_target_tid")
                    };
                } else {//更新配置中支持的所有券商

                    // The broker config is cached as a JSON string array; an empty value keeps the
                    // default list.
                    String brokerListCache = PreferenceHelper.getString("trade_support_broker_config", "", context);
                    if (!TextUtils.isEmpty(brokerListCache)) {
                        tids = GsonUtil.getGson().fromJson(brokerListCache,
                                new TypeToken<String[]>() {
                                }.getType());
                    }
                }


                for (String tid : tids) {
                    loadBrokerAccounts(context, tid);
                }
            } else if (action.equals("com.sollenex.android.action.addSDKTradeAccount") ||
                    action.equals("com.sollenex.android.action.removeSDKTradeAccount")) {
                // The account arrives as a parcelable; on removal its tid picks which cookies to
                // clear.
                TradeAccount account = intent.getParcelableExtra("extra_trade_account");
                if (action.equals("com.sollenex.android.action.addSDKTradeAccount")) {
                    TradeAccountManager.addAccount(account);
                } else {
                    TradeAccountManager.removeAccount(account);
                    // Only two tids have a mapped cookie domain; removing any other account,
                    // including GTJA, clears no cookies.
                    if (!"GTJA".equals(account.getTid())) {
                        if ("DFCF".equals(account.getTid())) {
                            clearCookiesForDomain(context, "trade.first-broker.example");
                        } else if ("HTZL".equals(account.getTid())) {
                            clearCookiesForDomain(context, "trade.second-broker.example");
                        }
                    }
                }

                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerListSuccess"));
            }
        }
    }

    @Override
    public boolean isAlive() {
        // Always reports alive to the HostBoundRequest it is passed to, since the receiver has no
        // screen lifecycle.
        return true;
    }

    private void loadBrokerAccounts(final Context context,
                                    final String tid) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getBrokerDetail(tid, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                // A null body is dropped without updating accounts or sending a broadcast.
                if (jsonObject == null) {
                    return;
                }

                // The reply holds a "securities" object and the "bound_full" and "bound_semi"
                // arrays; semi accounts are merged into the same list after the full ones.
                TradeBroker broker = GsonUtil.getGson().fromJson(jsonObject.get("securities")
                        .getAsJsonObject(), TradeBroker.class);

                List<TradeAccount> fullTradeAccounts = GsonUtil.getGson().fromJson(jsonObject
                        .get("bound_full").getAsJsonArray(), new TypeToken<ArrayList<TradeAccount>>() {
                }.getType
                        ());

                List<SemiTradeAccount> semiTradeAccounts = GsonUtil.getGson().fromJson
                        (jsonObject.get("bound_semi").getAsJsonArray(), new TypeToken<ArrayList<SemiTradeAccount>>() {
                        }.getType());

                List<TradeAccount> tradeAccounts = new ArrayList<>();
                tradeAccounts.addAll(fullTradeAccounts);
                tradeAccounts.addAll(semiTradeAccounts);

                // 给tradeAccount实例加入tid
                for (int i = 0; i < tradeAccounts.size(); i++) {
                    // Each parsed account gets the requested tid and the parsed broker.
                    tradeAccounts.get(i).setTid(tid);
                    tradeAccounts.get(i).setTradeBroker(broker);
                }


                // Replaces the stored accounts for this tid only; other brokers' accounts are
                // untouched.
                TradeAccountManager.updateBrokerAccounts(tradeAccounts, tid);

                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerListSuccess"));
            }
        });
    }

    /**
     * Expires every cookie of a domain in the WebView store: "sid=abc; lang=en" is split into the
     * names sid and lang, each is set to an empty value with an expiry in the past, and sync
     * flushes the change. createInstance runs first so CookieSyncManager.getInstance has an
     * instance; a domain with no cookies is left alone.
     */
    public void clearCookiesForDomain(Context context, String domain) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(domain);
        if (cookieString != null) {
            String[] cookies = cookieString.split(";");
            for (int i = 0; i < cookies.length; i++) {
                String[] cookieParts = cookies[i].split("=");
                cookieManager.setCookie(domain, cookieParts[0].trim() + "=; Expires=Wed, 31 Dec 2000 "
                        + "23:59:59 " + "GMT");
            }
            CookieSyncManager.getInstance().sync();
        }
    }
}
