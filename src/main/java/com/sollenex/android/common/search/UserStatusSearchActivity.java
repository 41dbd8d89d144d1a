/*
 * Searches one user's statuses, either by a typed keyword or by a stock symbol, and shows them in
 * a list that loads more pages as the user scrolls. Extras in the launching intent choose the
 * mode. A symbol hides the search box, a keyword starts loading at once, and with neither the
 * search box is set up so that typing drives the search. The list controller calls onPullToRefresh
 * and onLoadMore to make requests and onRequestDataComplete when they end, and the page field
 * these share must move in step with them. A local broadcast of deleted statuses removes them from
 * the shown list.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListController;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 用户动态搜索页
 *
 */
public class UserStatusSearchActivity extends BaseActivity implements ListController.ListCallback<Status> {

    @BindView(R.id.search_view_container)
    RelativeLayout searchViewContainer;

    @BindView(R.id.search_view)
    SNBSearchView searchView;

    @BindView(R.id.user_status_search_listview)
    SNBPullToRefreshListView listView;

    private StatusListAdapter statusAdapter;
    private StatusListController listHelper;

    private User user;

    private String keyword;
    private String symbol;

    /**
     * Page of the last request. A refresh sets it to 1, and load-more adds one before asking; a
     * failed load-more undoes that.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_status_search);
        ButterKnife.bind(this);

        user = getIntent().getParcelableExtra("extra_user");
        keyword = getIntent().getStringExtra("extra_keyword");
        symbol = getIntent().getStringExtra("extra_symbol");

        // 埋点
        TrackEvent trackEvent = new TrackEvent(2705, 0);
        // A symbol launch hides the search box and keeps the action bar; other launches hide the
        // action bar instead.
        if (!TextUtils.isEmpty(symbol)) {
            setTitle("相关讨论");
            searchViewContainer.setVisibility(View.GONE);
            // 来源为个股粉丝页
            trackEvent.addProperty("source", "个股粉丝页");
        } else {
            getSupportActionBar().hide();
            // 来源为个人页
            trackEvent.addProperty("source", "个人页");
        }
        EventTracker.track(trackEvent);

        listHelper = new StatusListController(listView, this);
        // Only load-more is enabled; the first page is fetched by the explicit refresh calls below
        // and in the text watcher.
        listHelper.setPullRefreshEnabled(false);
        listHelper.setLoadMoreEnabled(true);
        listHelper.reset();
        listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the adapter index, so position 1 reads item 0.
                Status status = (Status) listHelper.getAdapter().getItem(position - 1);
                if (status != null) {
                    Intent intent = new Intent(UserStatusSearchActivity.this, StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", "usst");
                    startActivity(intent);
                }
            }
        });
        listHelper.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText inputView = searchView.getInputView();
                if (inputView.isFocused()) {
                    // 收键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    inputView.clearFocus();
                }
                // Returns false so the list still receives the touch and scrolls; the listener
                // only dismisses the keyboard.
                return false;
            }
        });

        statusAdapter = new StatusListAdapter(this);
        statusAdapter.setHideFirstCard(true);
        statusAdapter.setHighlight(true);
        statusAdapter.setHighlightKeyword(keyword);
        listHelper.setAdapter(statusAdapter);

        // With no keyword from the intent, results wait for typing. With one, the first page loads
        // at once and the keyword is highlighted in the results.
        if (TextUtils.isEmpty(keyword)) {
            setUpSearchView();
        } else {
            setTitle("相关讨论");
            listHelper.refresh(false);
        }

        // 监听动态删除广播
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.statusDelete"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        long deleteStatusId = intent.getLongExtra("delete_status_id", 0);
                        // Zero is the default when the extra is missing, so only positive ids
                        // trigger a removal.
                        if (deleteStatusId > 0) {
                            ArrayList<Status> statusList = statusAdapter.getItems();
                            for (Status s : statusList) {
                                if (s.getStatusId() == deleteStatusId) {
                                    // Breaking right after the removal ends the for-each loop
                                    // before its iterator advances again, which would otherwise
                                    // throw ConcurrentModificationException.
                                    statusList.remove(s);
                                    break;
                                }
                            }
                            statusAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void setUpSearchView() {
        searchView.setHintText(String.format(Locale.CHINA, "搜索%s的讨论", UserActionUtil.getPronoun(user)));
        searchView.setShowClose(true);
        // The watcher set here is what starts searches in keyword mode.
        searchView.setWatcher(searchWatcher);
        searchView.requestInputFocus();
        searchView.setup(this);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> callback) {
        // A refresh always restarts from page 1.
        page = 1;
        return requestStatuses(page, callback, false);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> callback) {
        ++page;
        return requestStatuses(page, callback, true);
    }

    @Override
    public void onRequestDataComplete(ArrayList<Status> data, Throwable throwable, boolean loadMore) {
        // A failed load-more steps page back. A failed request for page 3 leaves page at 2, so the
        // next load-more asks for page 3 again.
        if (loadMore && throwable != null) {
            --page;
        }
        // Undoes showLoading once the request has ended.
        searchView.resetSearchIcon();
    }

    private HttpRequest<ArrayList<Status>> requestStatuses(int page, HttpCallback<ArrayList<Status>> callback, boolean loadMore) {
        // Only a refresh shows the search view's loading indicator.
        if (!loadMore) {
            searchView.showLoading();
        }
        // A non-null symbol takes precedence over the keyword; both requests ask for 20 statuses
        // per page.
        if (symbol != null) {
            return ApiSession.getHttpClient().searchUserStatusesBySymbol(symbol, user.getUserId(), page, 20, callback);
        } else {
            return ApiSession.getHttpClient().searchUserStatuses(keyword, user.getUserId(), page, 20, callback);
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the raw text only for pure insertions, where nothing was replaced;
            // afterTextChanged then overwrites it with the trimmed text in every case.
            if (before == 0) {
                keyword = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString().trim();
            // Cancelling first keeps a response for the previous text from landing after the new
            // search starts.
            listHelper.cancelRequest();
            if (!TextUtils.isEmpty(keyword)) {
                if (statusAdapter != null) {
                    statusAdapter.setHighlightKeyword(keyword);
                }
                listHelper.refresh(false);
            } else {
                // Clearing the box resets the list to its initial state rather than searching for
                // an empty keyword.
                statusAdapter.notifyDataSetChanged();
                listHelper.reset();
            }
        }
    };

    @Override
    protected void applyTheme() {
        // Picks the night or day style from the global theme setting.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
