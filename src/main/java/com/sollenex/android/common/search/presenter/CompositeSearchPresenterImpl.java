/*
 * Drives the composite search tab by firing several searches for one keyword and rendering each
 * result section on the fragment. For a normal search, stocks and users are zipped into one
 * result, and statuses and tactics are requested only after that zip emits. Topics are requested
 * at the same time as the zip and do not wait for it. Two atomic flags record whether the
 * stock/user area and the topic area got content, and the status list reads those flags when it
 * renders. The start method begins the flow with page 1, 5 items and the status order stored in
 * preferences.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.search.CompositeSearchFragment;
import com.sollenex.android.common.search.contract.CompositeSearchPresenter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.tactic.model.TacticProduct;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;

public class CompositeSearchPresenterImpl implements CompositeSearchPresenter {

    private static final String TAG = "CompositeSearchPresenterImpl";

    private String keyword;
    private long lastSearchTime;
    private CompositeSearchFragment fragment;

    /**
     * Set to true when either stocks or users came back non-empty, not only for stocks; it is
     * passed to renderStatusListView.
     */
    private AtomicBoolean hasStockResults = new AtomicBoolean(false);
    /**
     * Set by the topic callback, which runs independently of the status request, so the status
     * list sees whatever value the topic callback has set by the time statuses arrive.
     */
    private AtomicBoolean hasTopicResults = new AtomicBoolean(false);

    public CompositeSearchPresenterImpl(CompositeSearchFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    public void search(final String keyword, final int page, final int count,
                       final String order, final boolean containSpecial, final boolean loadMore) {
        // The timestamp is taken before the empty check, and the status callback later measures
        // the tracked duration from it.
        lastSearchTime = System.currentTimeMillis();
        this.keyword = keyword;
        Logger2.debug(TAG, "doSearch" + " keyword = " + this.keyword);
        // An empty keyword is still stored in this.keyword, but no request is made.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // A special search loads only statuses and leaves both flags at their previous values, so
        // the status list renders with the flags from the last normal search.
        if (containSpecial) {
            loadStatuses(keyword, page, count, order, containSpecial, loadMore);
            return;
        }

        // The flags are reset before the requests start. Observable.zip then waits for both the
        // stock and user lists. If either request fails, onError fires once and statuses and
        // tactics are not loaded for this search, while loadTopics, called just after, still runs.
        hasStockResults.set(false);
        hasTopicResults.set(false);
        // load users and stocks
        Observable.zip(fetchStocks(keyword, page, count), fetchUsers(keyword, page, count), new ListPairZipper<Stock, User>().createZipper())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListPairZipper.ListPair<Stock, User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A toast is shown for a failure of either zipped request; no section is
                        // rendered here.
                        ToastUtil.showError(throwable);
                    }

                    @Override
                    public void onNext(ListPairZipper.ListPair<Stock, User> pair) {
                        // Stocks take priority: with 3 stocks and 2 users, only the stock view is
                        // filled and the user view gets an empty list. Users are shown only when
                        // there are no stocks. If both lists are empty, both views are cleared and
                        // showContentView is not called.
                        hasStockResults.set(false);
                        if (pair.first.size() > 0) {
                            fragment.showContentView();
                            fragment.renderStockView(pair.first);
                            fragment.renderUserView(new ArrayList<User>());
                            hasStockResults.set(true);
                        } else if (pair.second.size() > 0) {
                            fragment.showContentView();
                            fragment.renderUserView(pair.second);
                            fragment.renderStockView(new ArrayList<Stock>());
                            hasStockResults.set(true);
                        } else {
                            fragment.renderUserView(new ArrayList<User>());
                            fragment.renderStockView(new ArrayList<Stock>());
                        }
                        // Statuses and tactics are requested here so that hasStockResults is
                        // already decided when the status list renders.
                        loadStatuses(keyword, page, count, order, containSpecial, loadMore);
                        loadTactics(keyword);
                    }
                });

        // load topics
        loadTopics(keyword);
    }

    /**
     * Tactic errors are ignored, so a failed tactic request leaves the tactic section as it was.
     * Exceptions thrown while rendering are caught and printed.
     */
    private void loadTactics(String keyword) {
        fetchTactics(keyword).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<TacticProduct>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(ArrayList<TacticProduct> tacticProducts) {
                        try {
                            fragment.showContentView();
                            fragment.renderTacticView(tacticProducts);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Statuses are rendered together with the two result flags and the loadMore mode. A search
     * duration is then tracked with tab id "1".
     */
    private void loadStatuses(String keyword, final int page, final int count, String order,
                             final boolean containSpecial, final boolean loadMore) {
        fetchStatuses(keyword, page, count, order, containSpecial)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Status>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.showError(throwable);
                    }

                    @Override
                    public void onNext(ArrayList<Status> statuses) {
                        try {
                            fragment.showContentView();
                            fragment.renderStatusListView(statuses, containSpecial,
                                    hasStockResults.get(), hasTopicResults.get(), loadMore);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The event is tracked even if rendering threw, because the try block ends
                        // before it. It is tracked only on success.
                        TrackEvent trackEvent = new TrackEvent(2200, 11);
                        trackEvent.addProperty("duration",
                                String.valueOf(System.currentTimeMillis() - lastSearchTime));
                        trackEvent.addProperty("search_tab_id", "1");
                        EventTracker.track(trackEvent);
                    }
                });
    }

    /**
     * Topics use a HostBoundRequest callback instead of an Observable, so the topic request runs
     * independently of the stock/user zip.
     */
    private void loadTopics(final String keyword) {
        ApiSession.getHttpClient().searchTopics(1, 2, keyword, new HostBoundRequest<ArrayList<TopicInfo>>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onResponse(ArrayList<TopicInfo> topicInfos) {
                // The flag is cleared before it is checked so that an empty topic response leaves
                // it false even if a previous search had set it.
                hasTopicResults.set(false);
                if (topicInfos.size() > 0) {
                    fragment.showContentView();
                    fragment.renderSpecialView(topicInfos);
                    hasTopicResults.set(true);
                } else {
                    fragment.renderSpecialView(new ArrayList<TopicInfo>());
                }
            }
        });
    }

    /**
     * The HTTP request is issued inside this method, before the Observable is returned, so each
     * call sends a new request whether or not anyone subscribes. The listener's Observable, bound
     * to the fragment, carries the response.
     */
    public Observable<ArrayList<Stock>> fetchStocks(String keyword, int page, int count) {
        final RxRefHostRequestListener<ArrayList<Stock>> listener =
                new RxRefHostRequestListener<ArrayList<Stock>>(fragment);
        ApiSession.getHttpClient().searchStocks(keyword, page, count, UserSession.getInstance().getUserId(), listener);

        return listener.bindToFragment(fragment);
    }
    public Observable<ArrayList<User>> fetchUsers(String keyword, int page, int count) {
        final RxRefHostRequestListener<ArrayList<User>> listener =
                new RxRefHostRequestListener<ArrayList<User>>(fragment);
        ApiSession.getHttpClient().searchUsers(keyword, page, count, 0, 0, 1, 0, listener);

        return listener.bindToFragment(fragment);
    }
    /**
     * Passes null for the two middle filters and forwards the caller's order string. The
     * containSpecial argument is not passed to the client.
     */
    public Observable<ArrayList<Status>> fetchStatuses(String keyword, int page, int count, String order,
                                                            boolean containSpecial) {
        final RxRefHostRequestListener<ArrayList<Status>> listener =
                new RxRefHostRequestListener<ArrayList<Status>>(fragment);

        ApiSession.getHttpClient().searchSymbolStatuses(keyword, null, null, page, count, order, listener);
        return listener.bindToFragment(fragment);
    }

    private Observable<ArrayList<TacticProduct>> fetchTactics(String keyword) {
        final RxRefHostRequestListener<ArrayList<TacticProduct>> listener = new RxRefHostRequestListener<>(fragment);
        ApiSession.getOrCreateInstance().getHttpClient().searchTactics(1, 2, keyword, listener);
        return listener.bindToFragment(fragment);
    }

    /**
     * Shows the loading view first. It then searches the stored keyword using the status order
     * saved under "composite_search_status_order_type", or "relevance" if none is saved.
     */
    @Override
    public void start() {
        fragment.showLoadingView();
        Logger2.debug(TAG, "start mKeyword = " + keyword);

        String order = PrivilegePreferences.getString(
                ThemeManager.getInstance().getContext(),
                "composite_search_status_order_type",
                "relevance"
        );
        search(keyword, 1, 5, order, false, false);
    }

    /**
     * Does nothing.
     */
    @Override
    public void stop() {

    }
}
