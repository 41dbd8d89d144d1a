/*
 * Fetches a page of recommended users and sends follow or unfollow requests for single users.
 * Calling init requests page 1 with 15 users, using the type fixed at construction. The list
 * reaches the view on success, and on failure the view gets null after an error toast. So
 * showRecommendUser sees both outcomes and must handle null. Follow and unfollow results are only
 * logged or toasted, and the view is not told of them.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.contract.UserRecommendContract;
import com.sollenex.android.community.model.User;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

public class RecommendUserPresenter implements UserRecommendContract.Presenter {

    private static final String TAG = "RecommendUserPresenter";

    private UserRecommendContract.View2 view;
    /**
     * Fixed for the presenter's lifetime, and this is the value sent with every recommendation
     * request.
     */
    private int type;

    public RecommendUserPresenter(UserRecommendContract.View2 view, int type) {
        this.view = view;
        this.type = type;
    }

    @Override
    public void requestRecommend(int type, int size, int page, boolean hasHeader) {
        ApiSession.getOrCreateInstance();
        // this.type is sent rather than the type argument, and hasHeader is not passed on.
        ApiSession.getHttpClient().getRecommendUsers(this.type, size, page, new HostBoundRequest<ArrayList<User>>((HostLiveness) view) {
            @Override
            public void onSuccess(ArrayList<User> response) {
                Logger2.debug(TAG, "onResponse response = " + response);
                view.showRecommendUser(response);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                Logger2.debug(TAG, "onErrorResponse error = " + error);
                ToastUtil.showError(error);
                // Null tells the view the load failed, so it must not assume a non-null list.
                view.showRecommendUser(null);
            }
        });
    }

    @Override
    public void init() {
        requestRecommend(type, 15, 1, false);
    }

    @Override
    public void followUser(long id) {
        ApiSession.getOrCreateInstance();
        // Success is only logged; the caller must update its own follow state, because nothing
        // here reports back.
        ApiSession.getHttpClient().followUser(id, new HostBoundRequest<RequestResult>((HostLiveness) view) {
            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
                Logger2.debug(TAG, "follow User onErrorResponse error = " + error);
            }

            @Override
            public void onSuccess(RequestResult response) {
                Logger2.debug(TAG, "follow User onResponse response = " + response);
            }
        });
    }

    @Override
    public void unfollowUser(long id) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().unfollowUser(id, new HostBoundRequest<RequestResult>((HostLiveness) view) {
            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
                Logger2.debug(TAG, "onErrorResponse error = " + error);
            }

            @Override
            public void onSuccess(RequestResult response) {
                // isSuccess is called on the response, so a null response would throw here,
                // whereas the follow callback only prints it.
                Logger2.debug(TAG, "onResponse isSuccess = " + response.isSuccess());
            }
        });
    }

    @Override
    public void release() {

    }
}
