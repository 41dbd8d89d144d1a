/*
 * Fills the hot-search screen. start requests the hot searches and today's hot items, renders the
 * stored keyword history and tries to show the cached promotion banner. Both requests are bound to
 * the view cast to USearchActivity, so the view must be that activity. History changes go through
 * SearchHistoryManager and are then rendered again through loadHistory.
 */
package com.sollenex.android.common.search.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.SearchHistoryManager;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.search.contract.HotSearchContract;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotSearchPresenterImpl implements HotSearchContract.HotSearchPresenter {

    private static final String TAG = "HotSearchPresenterImpl";

    private HotSearchContract.HotSearchView view;

    public HotSearchPresenterImpl(HotSearchContract.HotSearchView view) {
        this.view = view;
    }

    public void onHotsLoading() {
        view.showHotsLoading();
    }

    public void onTodayHotsLoading() {
        view.showTodayHotsLoading();
    }

    public void fetchHots() {
        HostBoundRequest<List<SearchHots>> listener = new HostBoundRequest<List<SearchHots>>((USearchActivity)view) {
            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // A failure hides the hot-search section and shows a toast.
                Logger2.debug(TAG, "onErrorResponse" + " error = " + (ex != null ? ex.getMessage() : ""));
                view.setHotsVisible(false);
                ToastUtil.showError(ex);
            }

            @Override
            public void onResponse(List<SearchHots> response) {
                Logger2.debug(TAG, "onResponse" + " response = " + response);
                view.setHotsVisible(true);
                view.renderHots(response);
            }
        };
        ApiSession.getOrCreateInstance().getHttpClient().fetchHotSearches(listener);
    }

    public void fetchTodayHots() {
        HostBoundRequest<List<SearchTodayHots>> listener = new HostBoundRequest<List<SearchTodayHots>>((USearchActivity)view) {

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Unlike hot searches, a failure keeps the today-hots section visible and renders
                // it with null data.
                view.setTodayHotsVisible(true);
                view.renderTodayHots(null);
            }

            @Override
            public void onResponse(List<SearchTodayHots> response) {
                view.setTodayHotsVisible(true);
                view.renderTodayHots(response);
            }
        };
        ApiSession.getOrCreateInstance().getHttpClient().fetchTodayHotSearches(listener);
    }

    /**
     * The banner is shown only if the caller allows it, an ad is stored under
     * "ad_search_banner_json" and its image is already in the image loader's disk cache. With
     * displayBanner false or no stored ad, the view gets renderBanner(false, null, null, 0).
     */
    public void loadBanner(boolean displayBanner) {
        File cacheFile = null;
        String url = null;
        long id = 0;
        JsonObject jo;
        boolean hasBanner = false;
        Bitmap bitmap = null;

        if (displayBanner) {
            displayBanner = AppDataRefresher.getInstance().hasAd("ad_search_banner_json");
        }

        if (displayBanner) {
            jo = AppDataRefresher.getInstance().getAdJson("ad_search_banner_json");
            //使用本地缓存的图片文件
            if (jo.has("image")) {
                String imageUrl = JsonParser2.getStringOrNull(jo, "image");
                if (!TextUtils.isEmpty(imageUrl)) {
                    cacheFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
                }
            }

            if (jo.has("link")) {
                url = JsonParser2.getStringOrNull(jo, "link");
            }

            id = JsonParser2.getLongOrZero(jo, "promotion_id");

            //图片尚未缓存时不渲染banner
            if (cacheFile == null) {
                return;
            }
            bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            hasBanner = true;
        }

        view.renderBanner(hasBanner, bitmap, url, id);

    }

    /**
     * Records the keyword, asks the view to refresh, then renders the updated history again
     * through loadHistory.
     */
    public void addHistory(String keyword) {
        SearchHistoryManager.getInstance().addRecord(keyword);
        view.refreshHistory();
        loadHistory();
    }

    /**
     * Returns the stored keywords in reverse order: stored [a, b, c] renders as [c, b, a]. With no
     * records it hides the history section and returns null.
     */
    public List<String> loadHistory() {
        List<String> history = SearchHistoryManager.getInstance().loadHistory();
        if (history != null && history.size() > 0) {
            List<String> reverseHistory = new ArrayList<>();
            for (int i = history.size() - 1; i >= 0; i--) {
                reverseHistory.add(history.get(i));
            }
            view.setHistoryVisible(true);
            view.renderHistoryKeywords(reverseHistory);

            return reverseHistory;
        } else {
            view.setHistoryVisible(false);
            return null;
        }
    }

    /**
     * Clears the stored records and hides the history section, without calling loadHistory.
     */
    public void clearHistory() {
        SearchHistoryManager.getInstance().clearRecords();
        view.setHistoryVisible(false);
        view.refreshHistory();
    }

    @Override
    public void start() {

        fetchHots();
        loadHistory();
        loadBanner(true);
        fetchTodayHots();
    }

    @Override
    public void stop() {

    }

}
