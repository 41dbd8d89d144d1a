/*
 * Loads rank lists per key for the selected rank type. The number of requests made for each key is
 * sent as the page index, and a key stops loading once that number would pass 5. Replies go to
 * RankResponseCallback, which reads view and rankType from this presenter and drops replies for a
 * type no longer selected. selectRankType clears all counts, so every key starts from 0 again.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.contract.SpRankContract;

import java.util.HashMap;

public class SpRankPresenter implements SpRankContract.SpRankPresenter {

    SpRankContract.SpRankView view;

    private HashMap<String, Integer> requestCounts = new HashMap<>();

    int rankType = 1;

    public SpRankPresenter(SpRankContract.SpRankView view) {
        this.view = view;
    }

    //reload : 参数用于重新加载排行榜
    @Override
    public void loadRankList(final String key, boolean reload) {
        if (reload) {
            // Dropping the stored count makes a reload request go out with 0 again.
            requestCounts.remove(key);
        }
        // The first call for a key gives 0 and later calls give 1 up to 5; the seventh call
        // computes 6 and returns before storing, so the count stays at 5.
        Integer requestCount = requestCounts.get(key);
        if (requestCount != null) {
            Integer afterAdd = requestCount + 1;
            requestCount = afterAdd;
        } else {
            requestCount = 0;
        }

        //限制加载次数
        if (requestCount > 5) {
            return;
        }

        requestCounts.put(key, requestCount);
        ApiSession.getOrCreateInstance();
        // The callback captures the current rankType, so its reply can be recognised as stale
        // after selectRankType.
        ApiSession.getHttpClient().getRankList(key, rankType, requestCount, "PAMID", new RankResponseCallback(this, key, rankType));
    }


    @Override
    public void selectRankType(int type) {
        requestCounts.clear();
        rankType = type;
    }

    @Override
    public int getRankIndex(String key) {
        // Returns the last index requested for the key, or 0 if none has been requested.
        Integer count = requestCounts.get(key);
        if (count == null) {
            return 0;
        }
        return count;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Holds the key and rank type a request was made with; as an inner class, each subclass needs
     * an enclosing presenter.
     */
    abstract class RankCallback implements HttpCallback<JsonObject> {
        String key;
        int rankType;

        RankCallback(String key, int rankType) {
            this.key = key;
            this.rankType = rankType;
        }
    }
}
