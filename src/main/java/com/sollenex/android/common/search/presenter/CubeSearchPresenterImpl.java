/*
 * Searches cubes by keyword and keeps a history of picked cubes in preferences. start reads the
 * saved history, then searches the stored keyword with page 1 and 15 items. An empty keyword shows
 * the history instead of searching. The view must also be a HostLiveness and a CubeSearchFragment,
 * because both are cast from it, for request binding and for reaching the preferences context.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.search.CubeSearchFragment;
import com.sollenex.android.common.search.contract.CubeSearchContract;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class CubeSearchPresenterImpl implements CubeSearchContract.CubeSearchPresenter {

    private static final String TAG = "CubeSearchPresenterImpl";

    private String keyword;
    private long lastSearchTime;
    private CubeSearchContract.CubeSearchView view;
    /**
     * In-memory history with the newest entry first. It may be null until loadHistory or
     * saveHistory assigns it, and renderHistory then receives null.
     */
    private ArrayList<Cube> cubeHistory;

    public CubeSearchPresenterImpl(CubeSearchContract.CubeSearchView view, String keyword) {
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void search(final String keyword, final int page, final int count, final boolean loadMore) {
        if (TextUtils.isEmpty(keyword)) {
            view.renderHistory(cubeHistory);
            return;
        }
        lastSearchTime = System.currentTimeMillis();
        // The request is bound to the view cast to HostLiveness. On success, the search duration
        // is tracked with tab id "3".
        ApiSession.getOrCreateInstance().getHttpClient().searchCubes(keyword, page, count, new HostBoundRequest<ArrayList<Cube>>((HostLiveness)view) {
            @Override
            public void onResponse(ArrayList<Cube> cubes) {
                view.renderResult(keyword, cubes, loadMore);
                TrackEvent trackEvent = new TrackEvent(2200, 11);
                trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - lastSearchTime));
                trackEvent.addProperty("search_tab_id", "3");
                EventTracker.track(trackEvent);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showError(error);
                // On failure, a toast is shown and a null list is rendered for the keyword along
                // with the loadMore flag.
                view.renderResult(keyword, null, loadMore);
            }
        });
    }

    public void loadHistory() {
        this.cubeHistory = readHistory();
    }

    @Override
    public void saveHistory(Cube cube) {
        if (this.cubeHistory == null) {
            this.cubeHistory = new ArrayList<>();
        }

        // Removes an earlier entry with the same symbol so the cube appears once. The break right
        // after remove ends the loop before the iterator is used again, which avoids a
        // ConcurrentModificationException.
        for (Cube _cube : this.cubeHistory) {
            if (_cube.getSymbol().equals(cube.getSymbol())) {
                this.cubeHistory.remove(_cube);
                break;
            }
        }
        this.cubeHistory.add(0, cube);

        // Only the first 20 entries are saved. With 20 stored and one new cube, the list in memory
        // holds 21 and the JSON holds the newest 20. The in-memory list is not trimmed.
        int indexEnd = cubeHistory.size() > 20 ? 20 : cubeHistory.size();
        String json = new Gson().toJson(cubeHistory.subList(0, indexEnd), new TypeToken<List<Stock>>(){}.getType());
        PrivilegePreferences.putString(((CubeSearchFragment)view).getContext(), "search_cube_history", json);
    }

    private ArrayList<Cube> readHistory() {
        String json = PrivilegePreferences.getString(((CubeSearchFragment)view).getContext(), "search_cube_history", "");
        return new Gson().fromJson(json, new TypeToken<List<Cube>>(){}.getType());
    }

    @Override
    public void stop() {

    }

    /**
     * History must load before search, because an empty keyword renders cubeHistory right away.
     */
    @Override
    public void start() {
        loadHistory();
        search(this.keyword, 1, 15, false);
    }
}
