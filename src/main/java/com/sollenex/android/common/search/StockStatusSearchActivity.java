/*
 * Searches statuses about a single stock symbol, with two tabs that switch the sort order. Typing
 * is debounced by 400 ms before page 1 is searched; a tab click clears the list and searches page
 * 1 again; load-more asks for the next page. Each response is checked against the keyword and sort
 * type current when it arrives, and stale ones are dropped. Page 1 replaces the list, while later
 * pages are appended; a failed later page rolls the page counter back. Tapping a status records a
 * tracking event and opens it.
 */
package com.sollenex.android.common.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.util.ArrayList;

public class StockStatusSearchActivity extends BaseActivity {

    private Handler handler = new Handler();
    @BindView(R.id.search_view)
    SNBSearchView searchView;

    @BindView(R.id.tab_indicator_view)
    SimpleTabIndicator simpleTabIndicator;

    @BindView(R.id.list_view)
    LoadingMoreListView listView;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * Selected tab title; it also decides sortType, with "新帖" giving time and anything else alpha.
     */
    private String statusType = "新帖";
    private String keyword;
    private String stockSymbol;
    /**
     * Last page requested. It is incremented before a load-more request and decremented if that
     * request fails.
     */
    private int page = 1;
    private String sortType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_search_stock_status);
        ButterKnife.bind(this);
        searchView.setHintText(getString(R.string.stock_status_search_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(textWatcher);
        searchView.requestInputFocus();
        searchView.setup(this);
        handler.removeCallbacksAndMessages(null);
        // The intent's status type chooses both the initial tab and the sort type.
        statusType = getIntent().getStringExtra("extra_status_type");
        stockSymbol = getIntent().getStringExtra("extra_symbol");
        sortType = statusType.equals("新帖") ? "time" : "alpha";
        simpleTabIndicator.setTitles(new String[]{"新帖", "热帖"});
        simpleTabIndicator.selectTab(statusType);
        simpleTabIndicator.setOnTabClickListener(tabListener);
        setUpEmptyView();
        adapter = new StatusListAdapter(this);
        adapter.setHighlight(true);
        adapter.setFromContextTag(ContentSearchFragment.TAG);
        adapter.setHideFirstCard(true);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView lv) {

                // Pre-increment, so page already holds the requested number; onErrorResponse
                // undoes it on failure.
                searchPage(++page);
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        // Hides the keyboard when the list is touched, and returns false so the list still scrolls
        // and handles clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText inputView = searchView.getInputView();
                if (inputView.isFocused()) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    inputView.clearFocus();
                }
                return false;
            }
        });

        TrackEvent trackEvent = new TrackEvent(1608, 0);
        trackEvent.addProperty("symbol", stockSymbol);
        EventTracker.track(trackEvent);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the raw text when nothing was removed; afterTextChanged then replaces it
            // with the trimmed text.
            if (before == 0) {
                keyword = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString().trim();

            // Empty input cancels any pending search and hides the result area.
            if (TextUtils.isEmpty(keyword)) {
                handler.removeCallbacks(searchRunnable);
                searchView.resetSearchIcon();
                findViewById(R.id.search_result).setVisibility(View.GONE);
                return;
            }

            // 取消上一次的搜索行为
            handler.removeCallbacks(searchRunnable);
            searchView.showLoading();
            listView.enableLoadMore();
            // Each edit replaces the pending runnable, so one search runs 400 ms after typing
            // stops. Example: three letters typed 100 ms apart trigger a single search, 400 ms
            // after the third.
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    searchPage(page);
                }
            };
            handler.postDelayed(searchRunnable, 400);
            findViewById(R.id.search_result).setVisibility(View.VISIBLE);
        }
    };

    private Runnable searchRunnable;

    private SimpleTabIndicator.OnTabClickListener tabListener = new SimpleTabIndicator.OnTabClickListener() {
        @Override
        public void onTabClick(SimpleTabIndicator view, String content, int offset, boolean clicked) {
            // Switching tabs restarts at page 1 with the new sort, and load-more is turned back
            // on.
            listView.enableLoadMore();
            statusType = content;
            sortType = statusType.equals("新帖") ? "time" : "alpha";

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            page = 1;
            searchPage(page);

            TrackEvent trackEvent = new TrackEvent(1608, 2);
            trackEvent.addProperty("symbol", stockSymbol);
            trackEvent.addProperty("tab_name", content);
            EventTracker.track(trackEvent);
        }
    };

    /**
     * Does nothing for an empty keyword. It captures the keyword and sort type at request time,
     * for the stale check in the response.
     */
    private void searchPage(final int requestedPage) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        adapter.setKeyword(keyword);
        final String requestKeyword = keyword;
        final String requestSortType = sortType;
        ApiSession.getHttpClient().searchSymbolStatuses(keyword,
                stockSymbol, "all",
                page, 10, sortType,
                new HostBoundRequest<ArrayList<Status>>(this) {
                    @Override
                    public void onResponse(ArrayList<Status> statuses) {
                        // Drops the response if the keyword or tab changed while it was in flight.
                        if (!requestKeyword.equals(keyword) || !requestSortType.equals(sortType)) {
                            return;
                        }
                        searchView.resetSearchIcon();
                        listView.finishLoading();
                        // The list is treated as a HomeTimelineStatusGroup to read hasMore; when
                        // hasMore is false, load-more ends.
                        HomeTimelineStatusGroup statusGroup = (HomeTimelineStatusGroup) statuses;
                        if (!statusGroup.hasMore()) {
                            listView.setLoadMoreEnd(null);
                        }
                        // Page 1 replaces the rows or shows the empty view; later pages are
                        // appended.
                        if (requestedPage == 1) {
                            if (statuses.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                adapter.getItems().clear();
                            } else {
                                emptyView.setVisibility(View.GONE);
                                adapter.setItems(statuses);
                            }
                        } else {
                            adapter.getItems().addAll(statusGroup);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        searchView.resetSearchIcon();
                        listView.finishLoading();
                        // Rolls back only if no newer request has changed page. Example: page 3
                        // fails while page is still 3, so page becomes 2 and the next load-more
                        // asks for 3 again.
                        if (requestedPage > 1 && requestedPage == page) {
                            page--;
                        }
                        ToastUtil.showError(e);
                    }
                });
    }

    private StatusListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Status status = (Status) adapter.getItem(position);

            TrackEvent trackEvent = new TrackEvent(1608, 1);
            trackEvent.addProperty("symbol", stockSymbol);
            trackEvent.addProperty("key", keyword);
            EventTracker.track(trackEvent);

            // Detail opens only when handleStatusClick does not handle the click itself.
            if (!ImageUrlUtil.handleStatusClick(status, StockStatusSearchActivity.this, "ssst")) {
                Intent intent = new Intent(StockStatusSearchActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "ssst");
                startActivityForResult(intent, 100);
            }
        }
    };

    protected void setUpEmptyView() {
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_main_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getResources().getString(R.string.empty_search_content));
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own theme in place of the base theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
