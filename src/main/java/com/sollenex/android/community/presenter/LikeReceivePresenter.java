/*
 * Supplies pull-to-refresh and load-more requests for the list of received likes, keeping two id
 * cursors between calls. A refresh asks for items newer than sinceId, and a load more asks for
 * items below maxId. Each page holds 20 items. After each response, onRequestDataComplete moves
 * the cursors forward, and that only happens when the result is a LikeReceiveGroup.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.ListController;
import com.sollenex.android.community.contract.ItemContract;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.model.LikeReceiveGroup;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

public class LikeReceivePresenter implements ListController.ListCallback<LikeReceive>, ItemContract.Presenter {

    private static final String TAG = "LikeReceivePresenter";

    private ItemContract.View2 view;

    /**
     * -1 means no cursor yet; a refresh sends it as is, and only a non-empty refresh result
     * replaces it.
     */
    private long sinceId = -1;
    private long maxId = -1;

    public LikeReceivePresenter(ItemContract.View2 view) {
        this.view = view;
    }

    @Override
    public void init() {

    }

    @Override
    public HttpRequest<ArrayList<LikeReceive>> onPullToRefresh(HttpCallback<ArrayList<LikeReceive>> httpCallback) {
        Logger2.debug(TAG, "onPullToRefresh mSinceId = " + sinceId);

        int count = 20;
        ApiSession.getOrCreateInstance();
        // Only the since cursor is sent and the max side is -1, so the server is asked for the
        // newest items above sinceId.
        return ApiSession.getHttpClient().getLikeReceives(sinceId, -1, count, httpCallback);
    }

    @Override
    public HttpRequest<ArrayList<LikeReceive>> onLoadMore(HttpCallback<ArrayList<LikeReceive>> httpCallback) {
        Logger2.debug(TAG, "onLoadMore mMaxId = " + maxId);
        int count = 20;
        ApiSession.getOrCreateInstance();
        // The mirror of a refresh: the since side is -1 and maxId marks where the older page
        // starts.
        return ApiSession.getHttpClient().getLikeReceives(-1, maxId, count, httpCallback);
    }

    @Override
    public void onRequestDataComplete(ArrayList<LikeReceive> result, Throwable err, boolean isRefreshByGetMore) {
        Logger2.debug(TAG, "onRequestDataComplete result = " + result + " isRefreshByGetMore = " + isRefreshByGetMore);
        // Plain lists that are not a LikeReceiveGroup leave both cursors unchanged; err is not
        // looked at.
        if (result instanceof LikeReceiveGroup) {
            LikeReceiveGroup statuses = (LikeReceiveGroup) result;
            // maxId follows every group response, whether from a refresh or a load more.
            maxId = statuses.getNextMaxId();
            // An empty refresh that still has more tells the view to show the list and keeps the
            // old sinceId.
            if (!isRefreshByGetMore && result.size() == 0 && statuses.hasMore()) {
                view.showList();
                return;
            }
            if (!isRefreshByGetMore && result.size() > 0) {
                // The first item is taken as the newest, so the next refresh starts after it; a
                // load more never moves sinceId.
                sinceId = result.get(0).getId();
            }
        }
    }

    @Override
    public void destroy() {

    }

}
