/*
 * Runs user searches for one view and handles its follow and unfollow actions. Every request goes
 * through the shared ApiSession HTTP client with a HostBoundRequest bound to the view, so the view
 * must also implement HostLiveness. Follow and unfollow also cast the view to UserSearchFragment
 * to read a string resource. Search results, including null on error, go back through renderResult
 * with that request's keyword and load-more flag, and a successful search also sends a timing
 * event.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.UserSearchFragment;
import com.sollenex.android.common.search.contract.UserSearchContract;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * 带分页功能的用户搜索
 */
public class UserSearchPresenter implements UserSearchContract.UserSearchPresenter {
    /**
     * Receives results and follow state; it is cast to HostLiveness for every request and to
     * UserSearchFragment after a successful follow or unfollow.
     */
    private UserSearchContract.UserSearchView view;
    private static final String TAG="";
    /**
     * Fixed at construction and used only by searchCurrentKeyword; search itself accepts any
     * keyword.
     */
    private String keyword;

    public UserSearchPresenter(UserSearchContract.UserSearchView view, String keyword) {
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void searchCurrentKeyword() {
        // Starts a fresh search: first page, 15 users, replacing rather than appending results.
        search(keyword, 1, 15, false);
    }

    /**
     * Set each time a request is sent and read when a success arrives; with overlapping searches,
     * the duration is measured from the latest request sent.
     */
    private long searchStartTime;

    /**
     * 接受外面的搜索keyword
     * @param keyword
     */
    @Override
    public void search(final String keyword, final int page, int count, final boolean isLoadMore) {
        Logger2.debug(TAG, "doSearch keyword = " + keyword + " page = " + page);
        // A null or empty keyword sends no request and leaves the view untouched.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        searchStartTime = System.currentTimeMillis();
        ApiSession.getOrCreateInstance().getHttpClient().searchUsers(keyword, page, count, 0,0,1, 0,
                new HostBoundRequest<ArrayList<User>>((HostLiveness) UserSearchPresenter.this.view) {

                    @Override
                    public void onSuccess(ArrayList<User> response) {
                        Logger2.debug(TAG,"doSearch onResponse size = " + (response != null ? response.size() : 0) + " response = " + response);
                        // The keyword and isLoadMore captured for this request are passed along so
                        // the view can tell a first page from an appended one; a null response is
                        // passed on as is.
                        view.renderResult(keyword, response, isLoadMore);
                        TrackEvent trackEvent = new TrackEvent(2200, 11);
                        long start = System.currentTimeMillis();
                        // Round-trip time in milliseconds, e.g. sent at 1000 and answered at 1350
                        // gives "350".
                        long duration = start - searchStartTime;
                        trackEvent.addParam("duration", String.valueOf(duration));

                        trackEvent.addParam("search_tab_id", "4");
                        EventTracker.track(trackEvent);
                    }

                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtil.show(e);
                        // A failed search still renders, with null results and the same load-more
                        // flag.
                        view.renderResult(keyword, null, isLoadMore);
                    }
                });
    }

    @Override
    public void followUser(long detailedUserId) {
        ApiSession.getOrCreateInstance().getHttpClient().followUser(detailedUserId,
                new HostBoundRequest<RequestResult>((HostLiveness) UserSearchPresenter.this.view) {

            @Override
            public void onSuccess(RequestResult response) {
                // A reply that reports failure shows the server message and leaves the view's
                // follow state unchanged.
                if (!response.isSuccess()) {
                    ToastUtil.show(response.getMessage());
                } else {
                    ToastUtil.show(((UserSearchFragment) view).getResources().getString(R.string.operation_success));
                    // Tells the view the user is now followed; unfollowUser passes false instead.
                    view.followUser(true);
                    Logger2.debug(TAG,"onResponse isSuccess = " + response.isSuccess());
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                // Client or network errors only show a toast; the view is not updated.
                ToastUtil.show(error);
                Logger2.debug(TAG,"onErrorResponse error = " + error);
            }
        });
    }

    @Override
    public void unfollowUser(long detailedUserId) {
        ApiSession.getOrCreateInstance().getHttpClient().unfollowUser(detailedUserId,
                new HostBoundRequest<RequestResult>((HostLiveness) UserSearchPresenter.this.view) {
                    @Override
                    public void onSuccess(RequestResult response) {
                        // Handled as in followUser, but success reports the user as no longer
                        // followed.
                        if (!response.isSuccess()) {
                            ToastUtil.show(response.getMessage());
                        } else {
                            ToastUtil.show(((UserSearchFragment) view).getResources().getString(R.string.operation_success));
                            view.followUser(false);
                            Logger2.debug(TAG,"un follow User onResponse response = " + response);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(error);
                        Logger2.debug(TAG,"un follow User onErrorResponse error = " + error);
                    }
                });
    }

    @Override
    public void release() {

    }
}
