/*
 * Keeps per-broker red-dot markers in a preference string and a static cache, and refreshes them
 * from the server. fetchRedDots starts a ten-minute repeating refresh. Each non-null server map is
 * saved on the io worker, followed by a local broadcast so listeners can reload.
 */
package com.sollenex.android.trade;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeRedDot;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class TradeRedDotManager {

    private static Map<String, TradeRedDot> redDotCache = null;

    private static Subscription refreshSubscription;


    /**
     * Returns the cache, loading it from preferences on first use; the result is null while
     * nothing has been stored.
     */
    public static Map<String, TradeRedDot> getRedDots() {
        if (redDotCache != null) {
            return redDotCache;
        } else {
            return loadRedDots();
        }
    }


    private static Map<String, TradeRedDot> loadRedDots() {
        String cache = PreferenceHelper.getString("trade_notifies", null, ThemeManager.getInstance().getContext());
        // An empty preference returns null and leaves redDotCache as it was.
        if (!TextUtils.isEmpty(cache)) {
            Type type = new TypeToken<Map<String, TradeRedDot>>(){}.getType();
            redDotCache = GsonUtil.getGson().fromJson(cache, type);
        } else {
            return null;
        }
        return redDotCache;
    }

    public static void saveRedDotsJson(String json) {
        PreferenceHelper.putString("trade_notifies", json, ThemeManager.getInstance().getContext());

        // Reparses the saved string, so the cache holds the stored form rather than the caller's
        // map.
        loadRedDots();
    }

    public static void saveRedDots(Map<String, TradeRedDot> map) {
        saveRedDotsJson(GsonUtil.getGson().toJson(map));
    }

    public static void updateRedDot(String brokerName, TradeRedDot newRedDot) {
        // Only updates when a map already exists; before the first save, the new dot is dropped.
        Map<String, TradeRedDot> map = getRedDots();
        if (map != null) {
            map.put(brokerName, newRedDot);
            saveRedDots(map);
        }
    }

    public static void fetchRedDots() {
        // Rescheduling first restarts the ten-minute timer from this call.
        scheduleRefresh();

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTradeRedDots("broker:red_point_mapper_8_6", new HttpCallback<Map<String, TradeRedDot>>() {
            @Override
            public void onSuccess(Map<String, TradeRedDot> stringTradeRedDotMap) {
                if (stringTradeRedDotMap == null) {
                    return;
                }
                final Map<String, TradeRedDot> final_map = stringTradeRedDotMap;
                // Saving and broadcasting run on the io worker, not on the callback thread.
                ThreadUtils.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        TradeRedDotManager.saveRedDots(final_map);
                        Intent intent = new Intent("intent_action_trade_reddot_changed");
                        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(intent);
                    }
                });
            }

            @Override
            public void onFailure(SNBFClientException e) {

            }
        });
    }

    /**
     * Stops the cycle until fetchRedDots is called again.
     */
    public static void cancelRefresh() {
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * Each run fetches and reschedules. Both calls cancel the stored subscription first, so the
     * second replaces the one fetchRedDots made and one pending refresh remains.
     */
    private static void scheduleRefresh() {
        cancelRefresh();
        refreshSubscription = ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                fetchRedDots();
                scheduleRefresh();
            }
        }, 10, TimeUnit.MINUTES);
    }
}
