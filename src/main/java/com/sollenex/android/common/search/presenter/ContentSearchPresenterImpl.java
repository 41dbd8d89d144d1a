/*
 * Runs the content search tab. Each search fires five requests (users, stocks, tactics, topics,
 * statuses) and zips them, so the fragment renders all sections together, and only when every
 * request succeeds. Results are dropped if the keyword has changed since the search began. As a
 * ListController callback, the class also pages further statuses through onLoadMore. The page
 * field is shared by the first status request and later pages, and it is rolled back when a page
 * fails to load.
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
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.search.ContentSearchFragment;
import com.sollenex.android.common.search.contract.ContentSearchPresenter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.tactic.model.TacticProduct;

import java.util.ArrayList;

import rx.functions.Func5;
import rx.Observable;

public class ContentSearchPresenterImpl implements ListController.ListCallback<Status>, ContentSearchPresenter {

    private static final String TAG = "ContentSearchPresenterImpl";

    private String keyword;
    /**
     * Order used for every status request. start overwrites it from preferences, so a value set
     * through setOrderType before start is replaced.
     */
    private String orderType = "relevance";
    /**
     * Current status page. search resets it to 1, onLoadMore raises it, and onRequestDataComplete
     * lowers it again after a failed load.
     */
    private int page = 1;
    private long lastSearchTime;
    private ContentSearchFragment fragment;

    public ContentSearchPresenterImpl(ContentSearchFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void search(final String keyword, final boolean loadMore) {
        // The page is reset and the keyword stored even when the keyword is empty and no request
        // follows.
        page = 1;
        this.keyword = keyword;

        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        lastSearchTime = System.currentTimeMillis();
        // The zip function returns null because rendering happens inside it as a side effect. A
        // single failing request skips all rendering and reaches the error action instead.
        Observable.zip(fetchUsers(keyword),
                fetchStocks(keyword),
                fetchTactics(keyword),
                fetchTopics(keyword),
                fetchStatuses(keyword),
                new Func5<ArrayList<User>, ArrayList<Stock>, ArrayList<TacticProduct>, ArrayList<TopicInfo>, ArrayList<Status>, Object>() {
                    @Override
                    public Object call(ArrayList<User> users, ArrayList<Stock> stocks, ArrayList<TacticProduct> tactics,
                                    ArrayList<TopicInfo> topicInfos, ArrayList<Status> statuses) {
                        renderResults(keyword, users, stocks, tactics, topicInfos, statuses, loadMore);
                        return null;
                    }
                }).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        }, new rx.functions.Action1() {
            // This raw Action1 receives the Throwable as an Object. The cast makes Java pick the
            // more specific call(Throwable) overload below, which shows the toast, rather than
            // recursing into this method.
            @Override
            public void call(Object o) {
                call((Throwable)o);
            }

            public void call(Throwable e) {
                ToastUtil.showError(e);
            }
        });
    }

    private void renderResults(String keyword, ArrayList<User> users,
                               ArrayList<Stock> stocks, ArrayList<TacticProduct> tactics,
                               ArrayList<TopicInfo> topics, ArrayList<Status> statuses, boolean loadMore) {
        // Drops stale results. After search("a") and then search("ab"), results for "a" arrive
        // while this.keyword is "ab", so they are not rendered.
        if (this.keyword == null || !this.keyword.equals(keyword)) {
            return;
        }

        fragment.renderSpecialView(topics);
        fragment.renderTacticView(tactics);
        fragment.renderUserView(users);
        fragment.renderStockView(stocks);
        fragment.renderStatusListView(statuses, loadMore);

        // The search duration is tracked with tab id "5" once all sections are rendered.
        TrackEvent trackEvent = new TrackEvent(2200, 11);
        trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - lastSearchTime));
        trackEvent.addProperty("search_tab_id", "5");
        EventTracker.track(trackEvent);
    }

    /**
     * Like every fetcher here, this sends its request at call time and returns an Observable bound
     * to the fragment.
     */
    private Observable<ArrayList<User>> fetchUsers(String keyword) {
        final RxRefHostRequestListener<ArrayList<User>> listener = new RxRefHostRequestListener<ArrayList<User>>(fragment);

        ApiSession.getOrCreateInstance()
                .getHttpClient().searchUsers(keyword, 1, 3, 0, 0, 1, 0, listener);

        return listener.bindToFragment(fragment);
    }

    /**
     * Uses a searchStocks overload with no page argument, unlike the composite tab's fetch.
     */
    private Observable<ArrayList<Stock>> fetchStocks(String keyword) {
        final RxRefHostRequestListener<ArrayList<Stock>> listener = new RxRefHostRequestListener<ArrayList<Stock>>(fragment);

        ApiSession.getOrCreateInstance()
                .getHttpClient().searchStocks(keyword, 3, UserSession.getInstance().getUserId(), listener);

        return listener.bindToFragment(fragment);
    }

    private Observable<ArrayList<TacticProduct>> fetchTactics(String keyword) {
        final RxRefHostRequestListener<ArrayList<TacticProduct>> listener = new RxRefHostRequestListener<>(fragment);
        ApiSession.getOrCreateInstance().getHttpClient().searchTactics(1, 2, keyword, listener);

        return listener.bindToFragment(fragment);
    }

    private Observable<ArrayList<TopicInfo>> fetchTopics(String keyword) {
        final RxRefHostRequestListener<ArrayList<TopicInfo>> listener = new RxRefHostRequestListener<ArrayList<TopicInfo>>(fragment);

        ApiSession.getOrCreateInstance()
                .getHttpClient().searchTopics(1, 2, keyword, listener);

        return listener.bindToFragment(fragment);
    }

    /**
     * Goes through the fragment's own client instead of ApiSession. It requests 5 statuses for the
     * current page field, which search has just set to 1, in the current order.
     */
    private Observable<ArrayList<Status>> fetchStatuses(String keyword) {
        final RxRefHostRequestListener<ArrayList<Status>> listener =
                new RxRefHostRequestListener<ArrayList<Status>>(fragment);

        fragment.getSnowBallClient().searchSymbolStatuses(keyword, null, null, page, 5, this.orderType, listener);
        return listener.bindToFragment(fragment);
    }

    @Override
    public void stop() {}

    @Override
    public void start() {
        // The order comes from "content_search_status_order_type" and defaults to "relevance". It
        // is read before searching the stored keyword.
        this.orderType = PrivilegePreferences.getString(
                ThemeManager.getInstance().getContext(),
                "content_search_status_order_type",
                "relevance"
        );
        search(this.keyword, false);
    }

    /**
     * The page is increased before the request, and each later page asks for 10 statuses instead
     * of the 5 loaded by search.
     */
    @Override
    public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> listener) {
        page++;
        return ApiSession.getOrCreateInstance()
                .getHttpClient().searchSymbolStatuses(this.keyword, null, null, page, 10, this.orderType, listener);
    }

    /**
     * Pull-to-refresh sends no request; the null result tells the controller there is nothing to
     * run.
     */
    @Override
    public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> listener) {
        return null;
    }

    /**
     * On a failed load-more, the page goes back so the next load asks for the same page again. For
     * example, a failed page 2 sets it back to 1, and the next onLoadMore requests 2 again.
     */
    @Override
    public void onRequestDataComplete(ArrayList<Status> data, Throwable error, boolean loadMore) {
        if (data == null && loadMore) {
            page--;
        }
    }
}
