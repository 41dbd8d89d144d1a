/*
 * Shows a stock's followers in a list. On creation it requests the stock's active users and the
 * first page of follower ids at the same time and zips the two replies. It then resolves the ids
 * into users with a second request and fills the list with a heading row, the active users, a
 * second heading and the followers. Later pages come through the list controller's load-more
 * callback, which shares the page counter with the first load. A local broadcast of follow-status
 * changes is applied to matching rows already shown.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockFollowersAdapter;
import com.sollenex.android.stock.model.StockFollowersBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;
import rx.functions.Func2;
import rx.android.content.ContentObservable;

public class StockFollowersActivity extends BaseActivity implements ListController.ListCallback<User> {

    private ListController<User> listHelper;
    private StockFollowersAdapter adapter;
    private String symbol;
    private String stockName;
    /**
     * Page of follower ids last requested. It starts at 1 for the first load, is raised by each
     * load-more and is lowered again when that request fails.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_followers);

        // Both extras are read before initList so the adapter receives the symbol and name; a
        // missing extra leaves the field null.
        symbol = getIntent().getStringExtra("extra_symbol");
        stockName = getIntent().getStringExtra("extra_name");
        setTitle("活跃关注者");

        initList();
        loadData();

        // For each broadcast carrying a user, every shown row with the same user id takes that
        // user's following flag, so duplicate rows are all updated, and the list redraws once
        // afterwards.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("intent_action_follow_status_update"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        User newUser = intent.getParcelableExtra("extra_user");
                        //关注状态变化
                        if (newUser != null && adapter != null) {
                            for (User baseUser : adapter.getItems()) {
                                if (newUser.getUserId() == baseUser.getUserId()) {
                                    baseUser.setFollowing(newUser.getFollowing());
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
        );
        EventTracker.track(new TrackEvent(1603, 0));
    }

    private void initList() {
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.stock_followers_list_view);
        listHelper = new ListController<>(listView, this);
        listHelper.setPullToRefreshEnabled(false);
        listHelper.setMode(0);
        adapter = new StockFollowersAdapter(this);
        adapter.setSymbol(this.symbol);
        adapter.setKeyword(stockName);
        listHelper.setAdapter(adapter);

        listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position counts the list's header views, so they are subtracted to
                // index the adapter; with one header view, a click at 3 reads item 2.
                position = position - listHelper.getListView().getHeaderViewsCount();
                User info = (User) listHelper.getAdapter().getItem(position);
                // Only rows with a positive user id open a profile. The heading rows built in
                // buildUserList have only a screen name set.
                if (info.getUserId() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(StockFollowersActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user", info);
                    startActivity(intent);
                    // Example: with three active users the rows are heading 0, active users 1–3,
                    // follower heading 4 and followers from 5, and topCount is 3. Position 2 logs
                    // 3, while position 5 logs 4.
                    int i = position > adapter.getTopCount() ? 4 : 3;
                    EventTracker.track(new TrackEvent(1603, i));
                }
            }
        });
    }

    private void loadData() {
        showRequestingDialog();
        // zip runs the combiner only after both requests have emitted. An error from either one
        // goes to the error action, which closes the dialog and shows a toast.
        rx.Observable
                .zip(fetchUsers(), fetchFollowers(), new Func2<ArrayList<User>, StockFollowersBean, Object>() {
                    @Override
                    public Object call(final ArrayList<User> fixUsers, final StockFollowersBean stockFollowerRsp) {
                        // An empty or missing follower page disables load-more and skips the user
                        // lookup, so the active users are not put in the list either.
                        if (stockFollowerRsp == null || stockFollowerRsp.followers == null || stockFollowerRsp.followers.size() <= 0) {
                            listHelper.setLoadMoreEnabled(false);
                            return null;
                        }

                        // Each follower id becomes a Long in the request array, keeping the
                        // reply's order.
                        Long[] uidList = new Long[stockFollowerRsp.followers.size()];
                        for (int i = 0; i < stockFollowerRsp.followers.size(); i++) {
                            uidList[i] = Long.valueOf(stockFollowerRsp.followers.get(i));
                        }

                        // This nested request runs outside the zipped stream, so its result
                        // reaches the list directly through handleResult rather than through the
                        // subscriber below.
                        getHttpService().getUsers(uidList, new HttpCallback<ArrayList<User>>() {
                            @Override
                            public void onResponse(ArrayList<User> users) {
                                ArrayList<User> items = buildUserList(fixUsers, users, stockFollowerRsp);
                                // topCount is the number of active users; the click handler
                                // compares positions against it to tell active rows from follower
                                // rows.
                                adapter.setTopCount(fixUsers.size());
                                listHelper.handleResult(items, null, false);
                                // An empty user reply ends load-more, though the active users are
                                // still shown.
                                if (users.size() == 0) {
                                    listHelper.setLoadMoreEnabled(false);
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                // A failure here closes the dialog and shows an error toast.
                                dismissLoadingDialog();
                                ToastUtil.showError(e);
                            }
                        });
                        return null;
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The combiner always returns null, so this action runs once both first
                        // requests succeed, which can be before the nested user lookup replies.
                        dismissLoadingDialog();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }

                    public void handleError(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtil.showError(throwable);
                    }
                });
    }

    /**
     * Requests the follower-id page named by the current page field. The listener's observable,
     * bound to this activity, carries the reply into the zip.
     */
    private rx.Observable<StockFollowersBean> fetchFollowers() {
        RxRefHostRequestListener<StockFollowersBean> refRequestListener =
                new RxRefHostRequestListener<>(this);
        getHttpService().getStockFollowers(symbol, page, 15, refRequestListener);
        return refRequestListener.bindToActivity(this);
    }

    /**
     * Requests the stock's active users, using the same listener pattern as fetchFollowers.
     */
    private rx.Observable<ArrayList<User>> fetchUsers() {
        RxRefHostRequestListener<ArrayList<User>> refRequestListener =
                new RxRefHostRequestListener<>(this);
        getHttpService().getStockActiveUsers(symbol, 0, 15, refRequestListener);
        return refRequestListener.bindToActivity(this);
    }

    /**
     * Builds the displayed rows. A heading row is added only when there are active users, followed
     * by the active users. Only when the looked-up users are non-empty, a heading with the
     * follower count is added, followed by those users. For example, two active users and fifteen
     * followers give 1+2+1+15 = 19 rows.
     */
    private ArrayList<User> buildUserList(ArrayList<User> users,
                                          List<User> userList,
                                          StockFollowersBean rsp) {
        ArrayList<User> userArrayList = new ArrayList<>();

        //他们经常讨论
        if (users.size() > 0) {
            User user = new User();
            user.setScreenName("他们经常讨论这只股票");
            userArrayList.add(user);
        }
        userArrayList.addAll(users);
        //全部关注者
        if (userList != null && userList.size() > 0) {
            User user = new User();
            // The heading text carries the total follower count taken from the reply.
            user.setScreenName(String.format(Locale.CHINA, "全部关注者 %d", rsp == null ? "" : rsp.count));
            userArrayList.add(user);
            userArrayList.addAll(userList);
        }

        return userArrayList;
    }

    /**
     * Left empty; results are applied in the request callbacks instead.
     */
    @Override
    public void onRequestDataComplete(ArrayList<User> result, Throwable error, boolean hasMore) {

    }

    /**
     * Pull-to-refresh is disabled in initList, so no request is returned here.
     */
    @Override
    public HttpRequest<ArrayList<User>> onPullToRefresh(final HttpCallback<ArrayList<User>> callback) {
        //not use.
        return null;
    }

    /**
     * Resolves the next page in two steps like the first load, follower ids then users, and hands
     * only the users to the controller's callback, without heading rows. It returns null; the
     * result reaches the controller only through that callback.
     */
    @Override
    public HttpRequest<ArrayList<User>> onLoadMore(final HttpCallback<ArrayList<User>> callback) {
        // The page advances before the request and is moved back if the request fails.
        page++;
        getHttpService().getStockFollowers(symbol, page, 15, new HttpCallback<StockFollowersBean>() {

            @Override
            public void onResponse(StockFollowersBean stockFollowerRsp) {
                if (stockFollowerRsp == null || stockFollowerRsp.followers == null || stockFollowerRsp.followers.size() <= 0) {
                    listHelper.setLoadMoreEnabled(false);
                    return;
                }

                Long[] uidList = new Long[stockFollowerRsp.followers.size()];
                for (int i = 0; i < stockFollowerRsp.followers.size(); i++) {
                    uidList[i] = Long.valueOf(stockFollowerRsp.followers.get(i));
                }

                getHttpService().getUsers(uidList, new HttpCallback<ArrayList<User>>() {
                    @Override
                    public void onResponse(ArrayList<User> userList) {
                        callback.onResponse(userList);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        page--;
                        callback.onErrorResponse(e);
                    }
                });
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                page--;
                callback.onErrorResponse(e);
            }
        });

        return null;
    }

    @Override
    protected void applyTheme() {
        // Picks the night or day style from the theme manager's current mode.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
