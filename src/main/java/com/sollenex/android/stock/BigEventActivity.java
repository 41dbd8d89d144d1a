/*
 * Shows a paged list of event entries for one stock symbol, with a short filter grid on the page
 * and a full filter grid in a drop-down popup. Both grids share one selection: picking a filter in
 * either one calls selectFilter, which records the matching value and reloads from page 1.
 * setActionBarBackground does the actual fetch of 50 entries per page, either resetting to page 1
 * or advancing the page counter for load-more. Its callback then updates the adapter, the
 * load-more switch and the empty view. initViews must run before any of this, and it is skipped
 * when no symbol is passed.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.adapter.BigEventFilterAdapter;
import com.sollenex.android.stock.adapter.BigEventListAdapter;
import com.sollenex.android.stock.model.BigEvent;

import java.util.Arrays;
import java.util.List;

public class BigEventActivity extends BaseActivity {
    /**
     * Labels and values are read in parallel: the filter chosen at grid position p sends
     * filterValues[p], so both arrays need an entry for every position that selectFilter can
     * receive.
     */
    private String[] filterLabels = ResourceUtils.getStringArray(R.array.big_event_filter);
    private int[] filterValues = ResourceUtils.getIntArray(R.array.big_event_filter_value);

    /**
     * 1-based page number of the last request; reset to 1 for a fresh load and incremented for
     * load-more.
     */
    private int page = 1;
    private String symbol;
    /**
     * Set from the intent; when true the list and filter grid are hidden, the empty view is shown
     * and no request is made.
     */
    private boolean emptyMode;

    private SmartRefreshLayout refreshLayout;
    private GridView filterGrid;
    private GridView fullFilterGrid;
    private ListView listView;
    private BigEventListAdapter adapter;
    private BigEventFilterAdapter filterAdapter;
    private BigEventFilterAdapter fullFilterAdapter;
    /**
     * Sent as-is with every request; stays -1 until a filter is picked.
     */
    private int filterValue = -1;

    private PopupWindow filterPopup;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_event);
        setTitle("大事提醒");
        symbol = getIntent().getStringExtra("extra_symbol");
        emptyMode = getIntent().getBooleanExtra("extra_is_empty", false);
        // Without a symbol there is nothing to query, so the activity closes before any view is
        // wired up.
        if (TextUtils.isEmpty(symbol)) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        filterGrid = (GridView) findViewById(R.id.big_event_filter_container);
        filterAdapter = new BigEventFilterAdapter(this, Arrays.asList(filterLabels));
        filterGrid.setAdapter(filterAdapter);
        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell of the short grid opens the full filter popup instead of selecting
                // a filter. The popup is built later in initViews, but it exists before any click
                // can arrive.
                if (filterPopup != null && position == filterAdapter.getCount() - 1) {
                    filterPopup.showAsDropDown(findViewById(R.id.anchor));
                } else {
                    selectFilter(position);
                }
            }
        });

        listView = (ListView) findViewById(R.id.big_event_list);
        adapter = new BigEventListAdapter(this);
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout_list);
        // Pull-to-refresh is off; the layout is used only for load-more at the bottom of the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page, and the callback appends it through its
                // loadMore branch.
                setActionBarBackground(true);
            }
        });

        ViewGroup fullFilter = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.widget_stock_event_full_filter,
                null);
        // Tapping the mask area around the full grid closes the popup.
        fullFilter.findViewById(R.id.filter_mask).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
            }
        });
        fullFilterGrid = (GridView) fullFilter.findViewById(R.id.big_event_full_filter_container);
        fullFilterAdapter = new BigEventFilterAdapter(this, Arrays.asList(filterLabels));
        fullFilterAdapter.setExpanded(true);
        fullFilterGrid.setAdapter(fullFilterAdapter);//借用filter的adapter
        fullFilterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed after every tap, so tapping the collapse cell only dismisses
                // it.
                if (position < fullFilterAdapter.getCount() - 1) { //最后一个是收起操作
                    selectFilter(position);
                }
                filterPopup.dismiss();
            }
        });

        // The popup spans the full screen width and is dropped down under R.id.anchor when shown.
        filterPopup = new PopupWindow(fullFilter, DensityUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setAnimationStyle(R.style.pop_animation);

        // In empty mode no request is made at all; otherwise page 1 is loaded right away with the
        // current filter value.
        if (emptyMode) {
            filterGrid.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            updateEmptyState(true);
        } else {
            setActionBarBackground(false);
        }
    }

    private void selectFilter(int position) {
        filterAdapter.setSelectedPosition(position);
        fullFilterAdapter.setSelectedPosition(position);
        // Example: tapping position 2 stores filterValues[2] and highlights cell 2 in both grids,
        // so the short grid and the popup show the same choice.
        filterValue = filterValues[position];
        // Scrolls back to the top before the list is replaced by page 1 of the new filter.
        listView.setSelection(0);
        setActionBarBackground(false);
    }

    private void setActionBarBackground(final boolean loadMore) {
        if (loadMore) {
            // The increment happens before the request; the error branch undoes it, so a failed
            // load-more asks for the same page next time.
            page++;
        } else {
            page = 1;
            showLoadingDialog(getString(R.string.requesting));
        }

        // Requests page `page` with a page size of 50; the three null arguments are passed through
        // unchanged.
        ApiSession.getHttpClient().fetchBigEvents(symbol, filterValue, null, null, null, page, 50,
                new HttpCallback<List<BigEvent>>() {
            @Override public void onResponse(List<BigEvent> result) {
                // The second argument is true only for page 1 and false when a later page is
                // added.
                if (loadMore) {
                    adapter.setEvents(result, false);
                } else {
                    adapter.setEvents(result, true);
                }
                adapter.notifyDataSetChanged();
                if (loadMore) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                refreshLayout.setEnableLoadMore(result.size() == 50); //没有返回50个，认为已经没有更多

                // The empty view appears only when page 1 itself comes back empty. Example: page 3
                // returning 0 items only turns load-more off and leaves the list shown.
                updateEmptyState(!loadMore && result.size() == 0);
                dismissLoadingDialog();
            }

            @Override public void onErrorResponse(SNBFClientException error) {
                if (loadMore) {
                    // Undo the increment: if page went from 1 to 2 and the request failed, it
                    // returns to 1, so the next load-more retries page 2.
                    page--;
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                dismissLoadingDialog();
            }
        });
    }

    private void updateEmptyState(boolean isEmpty) {
        // The empty view and the list are toggled together, so exactly one of them is visible.
        findViewById(R.id.empty_view_for_all).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override public void onBackPressed() {
        // Back first closes an open filter popup, and only leaves the activity when no popup is
        // showing.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void applyTheme() {
        // In night mode the night theme replaces the base one; otherwise the base activity picks
        // the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
