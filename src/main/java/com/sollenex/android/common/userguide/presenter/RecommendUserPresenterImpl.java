/*
 * Loads users recommended for one stock code, fixed at construction, and follows chosen users in
 * one request. start fetches the list for that code and passes it to the view. followUsers sends
 * the ids, and whether that request succeeds or fails it calls onFollowFinished, which asks the
 * view to refresh. As with the stock presenter, the view must also implement HostLiveness, because
 * each request is bound to it by a cast.
 */
package com.sollenex.android.common.userguide.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.userguide.RecommendUserByStock;
import com.sollenex.android.common.userguide.contract.RecommendUserContract;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.List;

public class RecommendUserPresenterImpl implements RecommendUserContract.RecommendUserPresenter {
    private static final String TAG = "RecommendUserPresenterImpl";

    private RecommendUserContract.RecommendUserView view;

    private String stockCode;

    public RecommendUserPresenterImpl(RecommendUserContract.RecommendUserView view, String stockCode) {
        this.view = view;
        this.stockCode = stockCode;
    }

    @Override
    public void start() {
        loadRecommendUsers(stockCode);
    }

    @Override
    public void stop() {
    }

    /**
     * Takes its own code argument, so it can load a code other than the stored one; start passes
     * the stored one.
     */
    public void loadRecommendUsers(String stockCode) {
        ApiSession.getOrCreateInstance().getHttpClient().getRecommendUsersByStock(stockCode, new HostBoundRequest<List<RecommendUserByStock>>(
                (HostLiveness) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(List<RecommendUserByStock> response) {
                // Logs an empty string for a null response, then passes the response on unchanged.
                Logger2.debug(TAG, "getRecommendUser onResponse response = " + (response != null ? response.toString
                        () : ""));
                view.showRecommendUsers(response);
            }
        });
    }

    @Override
    public void onFollowFinished() {
        view.refreshUsers();
    }

    @Override
    public void followUsers(List<Long> followIds) {
        // followIds must not be null; an empty list is passed on as an empty array.
        Long[] userIds = followIds.toArray(new Long[followIds.size()]);
        ApiSession.getOrCreateInstance().getHttpClient().followUsers(userIds, new HostBoundRequest<RequestResult>((HostLiveness) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showError(error);
                onFollowFinished();
            }

            @Override
            public void onResponse(RequestResult result) {
                Logger2.debug(TAG, "onResponse isSuccess = " + result.isSuccess());
                onFollowFinished();
            }
        });
    }
}
