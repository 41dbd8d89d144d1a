/*
 * Shows a sortable, filterable and paged table of warrants for the exchange area and symbol passed
 * in the launching intent. The drop-down tabs, the range inputs and the option buttons all write
 * into one shared WarrantArgumentsInfo. requestWarrants adds the current sort field, direction and
 * page to it and sends it. Each reply is tagged with a sequence number, so only the newest one
 * reaches applyWarrants, which rebuilds or extends the row list and refreshes the table. Hong Kong
 * data without the Lv2 privilege comes as a single 20-row page with load-more turned off; all
 * other data loads 60 rows per page until an empty page arrives.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.DefaultDropDownAdapter;
import com.sollenex.android.stock.adapter.DropDownAdapter;
import com.sollenex.android.stock.adapter.WarrantTableAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.WarrantArgumentsInfo;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.android.stock.view.WarrantSeparateDropDownMenu;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the click listener for the toolbar actions, the tip header and every button
 * in the more-filters panel; onClick tells them apart by view id.
 */
public class WarrantTableActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout separateAllLayout;
    private TextView insideButton, outsideButton, oneButton, oneToFiveButton, fiveToTenButton, tenButton;
    private EditText strikePriceFrom, strikePriceTo,
            outstandingRatioFrom, outstandingRatioTo,
            conversionRatioFrom, conversionRatioTo,
            premiumRateFrom, premiumRateTo,
            callPriceFrom, callPriceTo,
            impliedVolatilityFrom, impliedVolatilityTo;
    /**
     * Tab titles in display order: index i is paired with popupViews index i in
     * dropDownMenu.setup. Entries 0 to 2 also give a tab its title back when its first ("all")
     * entry is picked.
     */
    private String[] filterLabels = new String[]{"类型", "到期日", "发行人", "更多筛选"};
    /**
     * Entries after position 0 go through bondTypeCode by their text, so each one must match one
     * of that method's case labels exactly.
     */
    private String[] bondTypeNames = new String[]{"全部", "认购", "认沽", "牛证", "熊证"};
    /**
     * Positions 0 to 4 must line up with the cases in expirationCode.
     */
    private String[] expirationNames = new String[]{"全部", "<3个月", "3-6个月", "6-12个月", "≥12个月"};
    /**
     * The chosen entry's text is sent unchanged as the issuer filter; position 0 sends an empty
     * string instead.
     */
    private String[] issuerNames = new String[]{"全部", "高盛", "摩通", "法兴", "法巴", "瑞银", "瑞信",
            "海通", "汇丰", "中银", "麦银", "瑞通", "德银", "渣打", "花旗", "东亚"};
    private ListView bondTypeView;
    private DropDownAdapter bondTypeAdapter;
    private DefaultDropDownAdapter expirationAdapter;
    private DefaultDropDownAdapter issuerAdapter;
    private View moreTabLayout;
    /**
     * The one filter object for every query. Listeners and text watchers change it as soon as the
     * user acts, and requestWarrants sets symbol, sort and paging on it just before sending, so
     * any request carries all filters set at that moment.
     */
    private WarrantArgumentsInfo queryArgs = new WarrantArgumentsInfo();

    private List<View> popupViews = new ArrayList<>();
    private WarrantSeparateDropDownMenu dropDownMenu;
    /**
     * Either 0 or 1. It is set by the last range edit, by an option tap or by reset, and is passed
     * to setTabText for the more tab when Finish is tapped.
     */
    private int filterActive;
    /**
     * Makes sure showNoMoreFooter adds the footer and turns off load-more only once per activity.
     */
    private boolean footerShown = false;

    /**
     * The table rows. A first-page reply clears the list and later pages append to it; the list is
     * changed in place, then the table is notified, and row clicks index into it.
     */
    private ArrayList<WarrantInfo> warrants = new ArrayList<>();
    /**
     * 表头列序号与服务端排序字段的映射
     */
    private List<Map.Entry<Integer, String>> sortOptions;
    /**
     * "volume" is key 4 in sortOptions, the same column that initTable passes to the table adapter
     * as the starting sort column.
     */
    private final String defaultOrderBy = "volume";
    private String orderBy = defaultOrderBy;
    private final String defaultOrder = "desc";
    private String order = defaultOrder;
    /**
     * One-based. Load-more increments it before sending, and a failed non-first page steps it
     * back.
     */
    private int pageIndex = 1;
    /**
     * page size: 20 for HK market without privilege, otherwise 60
     */
    private int pageSize;

    /**
     * Set while a request is in flight. Only loadNextPage checks it, so pull-up cannot skip pages
     * while a reply is pending.
     */
    private boolean loading = false;
    /**
     * Goes up by one for each request; replies whose captured value no longer equals it are
     * dropped.
     */
    private int requestSeq;
    private String symbol, exchangeArea;

    private View tipContainer;
    private SmartRefreshLayout refreshLayout;
    private RefreshableScrollTable scrollTable;
    /**
     * Pull-down reloads page 1 and pull-up fetches the next page; both end in requestWarrants.
     */
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadNextPage();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            reloadFirstPage();
        }
    };

    private WarrantTableAdapter tableAdapter;
    /**
     * Header clicks choose the sort field and direction, then query again from the first page with
     * the same filters.
     */
    private ScrollableTable.OnHeaderClickListener headerClickListener = new ScrollableTable.OnHeaderClickListener() {
        @Override
        public void onClick(int header, View headerView) {
            // Must run before setSortKey, because it compares the tapped column with the column of
            // the still-current orderBy. Example: orderBy "volume" (4) with "desc", tapping 4
            // gives "asc"; tapping 2 gives "desc", and then orderBy becomes "percent".
            updateSortOrder(header);
            setSortKey(header);
            // A new sort order makes the loaded pages invalid, so the query restarts at page 1
            // with the filters unchanged.
            pageIndex = 1;
            requestWarrants();

            // The adapter gets the column found from the new orderBy, so a header index missing
            // from sortOptions keeps showing the previous column.
            tableAdapter.setSort(getSortColumnIndex(), order);
            scrollTable.notifyHeaderChanged();
        }
    };

    private ScrollableTable.OnRowClickListener rowClickListener = new ScrollableTable.OnRowClickListener() {
        @Override
        public void onClick(int row) {
            // Taps on rows at or past the end of the loaded list are ignored.
            if (row >= warrants.size()) {
                return;
            }

            WarrantInfo clickInfo = warrants.get(row);
            if (clickInfo != null) {
                Stock stock = new Stock(clickInfo.getName(), clickInfo.getSymbol());
                Intent intent = StockIntents.createStockIntent(WarrantTableActivity.this, stock);
                // Tags the stock page intent with a fixed source value.
                intent.putExtra("extra_come_from_type", 344);
                startActivity(intent);

            }
            // Tracked for every in-range tap, even when the row entry is null.
            EventTracker.track(new TrackEvent(2803, 1));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initTable creates refreshLayout, initPageSize uses it and sets
        // pageSize, and requestWarrants needs pageSize.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_warrant_table);
        enableSwipeBackFromEdge();

        initData();
        initTable();
        initPageSize();
        requestWarrants();
    }

    private void initData() {
        Intent intent = getIntent();
        // The exchange area decides isHkMarket and so the paging mode; symbol goes into every
        // query.
        exchangeArea = intent.getStringExtra("EXTRA_EXCHANGE_AREA");
        symbol = intent.getStringExtra("symbol");
        // The activity is closed when no exchange area was supplied.
        if (TextUtils.isEmpty(exchangeArea)) {
            finish();
        }

        // Keys are table header column indices 0 to 17. Both lookups below scan the list in order
        // and use the first match.
        sortOptions = new ArrayList<>();
        sortOptions.add(new AbstractMap.SimpleEntry(0, "symbol"));
        sortOptions.add(new AbstractMap.SimpleEntry(1, "current"));
        sortOptions.add(new AbstractMap.SimpleEntry(2, "percent"));
        sortOptions.add(new AbstractMap.SimpleEntry(3, "chg"));
        sortOptions.add(new AbstractMap.SimpleEntry(4, "volume"));
        sortOptions.add(new AbstractMap.SimpleEntry(5, "amount"));
        sortOptions.add(new AbstractMap.SimpleEntry(6, "expiration_date"));
        sortOptions.add(new AbstractMap.SimpleEntry(7, "strike_price"));
        sortOptions.add(new AbstractMap.SimpleEntry(8, "outstanding_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry(9, "premium_rate"));
        sortOptions.add(new AbstractMap.SimpleEntry(10, "moneyness"));
        sortOptions.add(new AbstractMap.SimpleEntry(11, "implied_volatility"));
        sortOptions.add(new AbstractMap.SimpleEntry(12, "effective_gearing"));
        sortOptions.add(new AbstractMap.SimpleEntry(13, "call_price"));
        sortOptions.add(new AbstractMap.SimpleEntry(14, "distance_call_rate"));
        sortOptions.add(new AbstractMap.SimpleEntry(15, "gearing_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry(16, "conversion_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry(17, "delta"));
    }

    /**
     * bindActions must run before showTipIfNeeded, which hides tipContainer. The scroll table must
     * exist before initFilterMenu, because dropDownMenu.setup receives it as the content view.
     */
    private void initTable() {
        bindActions();

        scrollTable = new RefreshableScrollTable(this);
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);

        // Starts with column 4 and the default direction, which matches defaultOrderBy in
        // sortOptions.
        tableAdapter = new WarrantTableAdapter(warrants, 4, order);
        scrollTable.setTableAdapter(tableAdapter);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        refreshLayout.setBackgroundColor(DensityUtil.getAttrColor(
                R.attr.attr_background_color, this));

        addTableDivider();
        initFilterMenu();
        showTipIfNeeded();
    }

    /**
     * Finds the header tip container and attaches this activity's onClick to the toolbar actions
     * and the tip views.
     */
    private void bindActions() {
        findViewById(R.id.warrant_about_action_back).setOnClickListener(this);
        findViewById(R.id.warrant_about_action_help).setOnClickListener(this);
        findViewById(R.id.warrant_about_action_search).setOnClickListener(this);
        findViewById(R.id.warrant_about_header_close).setOnClickListener(this);
        tipContainer = findViewById(R.id.warrant_about_header_tip_container);
        tipContainer.setOnClickListener(this);
    }

    /**
     * Uses a rectangle drawable in the theme's toolbar line color as a vertical-list divider
     * between table rows.
     */
    private void addTableDivider() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        // height 1px is ok
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(
                DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(shapeDrawable);
        scrollTable.addItemDecoration(itemDecoration);
    }

    /**
     * The preference defaults to true, so the tip stays visible until the close button stores
     * false.
     */
    private void showTipIfNeeded() {
        if (!PreferenceHelper.getBoolean(
                "key_margin_list_tip", true, this)) {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after every applied reply, but only the first call in the Hong Kong, no-privilege mode
     * changes anything: load-more is turned off and the footer layout is attached to the table.
     */
    private void showNoMoreFooter() {
        if (!footerShown && isHkMarket()) {
            refreshLayout.setEnableLoadMore(false);
            scrollTable.setFooter(R.layout.hk_stock_meet_the_requirement_tip);
            footerShown = true;
        }
    }

    /**
     * Must follow initTable, because refreshLayout is only set there.
     */
    private void initPageSize() {
        if (isHkMarket()) {
            pageSize = 20;
            // 港股不能上拉加载更多了
            refreshLayout.setEnableLoadMore(false);
        } else {
            pageSize = 60;
        }
    }

    /**
     * Does nothing while a request is pending; otherwise it advances the page, and the reply
     * appends rows.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        ++pageIndex;
        requestWarrants();
    }

    /**
     * Not guarded by loading: the new request supersedes a pending one through requestSeq.
     */
    private void reloadFirstPage() {
        pageIndex = 1;
        requestWarrants();
    }

    private boolean isFirstPage() {
        return pageIndex == 1;
    }

    /**
     * Fills queryArgs with symbol, sort and paging, then sends it together with whatever filters
     * the listeners have stored. Page and size are sent as strings.
     */
    private void requestWarrants() {
        queryArgs.setSymbol(symbol);
        queryArgs.setOrderBy(orderBy);
        queryArgs.setOrder(order);
        queryArgs.setPage(String.valueOf(pageIndex));
        queryArgs.setSize(String.valueOf(pageSize));
        loading = true;
        // Only the latest request's reply is applied; a filter change or refresh supersedes the
        // one still pending.
        final int seq = ++requestSeq;
        ApiSession
                .getHttpClient()
                .getWarrantList(
                        queryArgs,
                        new HostBoundRequest<ArrayList<WarrantInfo>>(this) {
                            @Override
                            public void onResponse(ArrayList<WarrantInfo> data) {
                                // A stale reply is dropped without touching loading, since the
                                // newer request still owns that flag.
                                if (seq != requestSeq) {
                                    return;
                                }
                                loading = false;
                                applyWarrants(data);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException exception) {
                                if (seq != requestSeq) {
                                    return;
                                }
                                loading = false;
                                // Stepping back means the next pull-up asks for the same page
                                // again. Example: page 3 fails, pageIndex returns to 2, and the
                                // next load-more requests 3 again.
                                if (!isFirstPage()) {
                                    --pageIndex;
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                updateEmptyState();
                                ToastUtil.showError(exception, true);
                            }
                        });
    }

    /**
     * A null reply returns before any change to the rows or the indicators.
     */
    private void applyWarrants(ArrayList<WarrantInfo> data) {
        if (data == null) {
            return;
        }

        // In the Hong Kong, no-privilege mode load-more is off, so there is no end-of-data check
        // here; the reply simply replaces the rows on page 1 or is appended.
        if (isHkMarket()) {
            if (isFirstPage()) {
                warrants.clear();
            }
            warrants.addAll(data);
        } else { // 非港股数据用smart加载
            // A first page restores the no-more-data and load-more state that an earlier empty
            // page may have turned off.
            if (isFirstPage()) {
                refreshLayout.setNoMoreData(false);
                //第一页重置为可加载更多
                refreshLayout.setEnableLoadMore(true);
                warrants.clear();
            }
            // An empty page marks the end of the data and stops further pull-ups. Earlier rows
            // stay, unless this was page 1, whose clear leaves the table empty.
            if (data.isEmpty()) {
                refreshLayout.setNoMoreData(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                warrants.addAll(data);
            }
        }

        // The empty view is updated before the table is notified, so it reflects the list just
        // built.
        updateEmptyState();
        finishRefresh();
    }

    /**
     * Stops both refresh indicators whichever gesture started the request, then redraws the rows.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataSetChanged();

        showNoMoreFooter();
    }

    /**
     * Shows the empty view only when no rows are loaded, after a success or an error.
     */
    private void updateEmptyState() {
        scrollTable.showEmptyView(warrants.isEmpty());
    }

    /**
     * Reverse lookup from orderBy to its header column; returns 1 if no entry matches.
     */
    private int getSortColumnIndex() {
        for (Map.Entry<Integer, String> entry : sortOptions) {
            if (entry.getValue().equals(orderBy)) {
                return entry.getKey();
            }
        }
        return 1; // default: current field
    }

    /**
     * Leaves orderBy unchanged when the index has no entry.
     */
    private void setSortKey(int index) {
        for (Map.Entry<Integer, String> entry : sortOptions) {
            if (entry.getKey() == index) {
                orderBy = entry.getValue();
                break;
            }
        }
    }

    /**
     * Tapping the current sort column flips between "desc" and "asc", and any other value becomes
     * "desc". Tapping a different column always starts with "desc". Returns the new order.
     */
    public String updateSortOrder(int position) {
        if (getSortColumnIndex() == position) {
            if ("desc".equals(order)) {
                order = "asc";
            } else if ("asc".equals(order)) {
                order = "desc";
            } else {
                order = "desc";
            }
        } else {
            order = "desc";
        }
        return order;
    }

    /**
     * Maps a tab label to the bond-type code sent to the server. The tab title and any text not
     * listed give an empty code, meaning no type filter.
     */
    private String bondTypeCode(String item) {
        String code = "";
        switch (item) {
            case "类型":
                code = "";
                break;
            case "认购":
                code = "C";
                break;
            case "认沽":
                code = "P";
                break;
            case "牛证":
                code = "CB";
                break;
            case "熊证":
                code = "PB";
                break;
        }
        return code;
    }

    /**
     * Builds the four popup views: three single-choice lists and the inflated more-filters panel.
     * It wires their inputs to queryArgs, then hands labels and popups to the drop-down menu.
     */
    private void initFilterMenu() {
        dropDownMenu = (WarrantSeparateDropDownMenu) findViewById(R.id.dropDownMenu);

        bondTypeView = new ListView(this);
        bondTypeAdapter = new DropDownAdapter(this, Arrays.asList(bondTypeNames));
        bondTypeView.setDividerHeight(0);
        bondTypeView.setAdapter(bondTypeAdapter);

        final ListView expirationView = new ListView(this);
        expirationView.setDividerHeight(0);
        expirationAdapter = new DefaultDropDownAdapter(this, Arrays.asList(expirationNames));
        expirationView.setAdapter(expirationAdapter);

        final ListView issurView = new ListView(this);
        issurView.setDividerHeight(0);
        issuerAdapter = new DefaultDropDownAdapter(this, Arrays.asList(issuerNames));
        issurView.setAdapter(issuerAdapter);

        // more tab
        moreTabLayout = this.getLayoutInflater().inflate(R.layout.warrant_separate_more_custom_layout, null);

        insideButton = (TextView) moreTabLayout.findViewById(R.id.warrant_separate_more_inside);
        outsideButton = (TextView) moreTabLayout.findViewById(R.id.warrant_separate_more_outside);

        oneButton = (TextView) moreTabLayout.findViewById(R.id.warrant_separate_more_one);
        oneToFiveButton = (TextView) moreTabLayout.findViewById(R.id.warrant_separate_more_one_to_five);
        fiveToTenButton = (TextView) moreTabLayout.findViewById(R.id.warrant_separate_more_five_to_ten);
        tenButton = (TextView) moreTabLayout.findViewById(R.id.warrant_separate_more_ten);
        separateAllLayout = (LinearLayout) moreTabLayout.findViewById(R.id.warrant_separate_all);
        strikePriceFrom = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_strike_price_from);
        strikePriceTo = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_strike_price_to);
        outstandingRatioFrom = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_outstanding_ratio_from);
        outstandingRatioTo = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_outstanding_ratio_to);
        conversionRatioFrom = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_conversion_ratio_from);
        conversionRatioTo = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_conversion_ratio_to);
        premiumRateFrom = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_premium_rate_from);
        premiumRateTo = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_premium_rate_to);
        callPriceFrom = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_call_price_from);
        callPriceTo = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_call_price_to);
        impliedVolatilityFrom = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_implied_volatility_from);
        impliedVolatilityTo = (EditText) moreTabLayout.findViewById(R.id.warrant_separate_more_implied_volatility_to);

        // Touching the panel background moves focus from the range fields to the panel and hides
        // the keyboard.
        separateAllLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                separateAllLayout.setFocusable(true);
                separateAllLayout.setFocusableInTouchMode(true);
                separateAllLayout.requestFocus();
                clearInputFocus();
                // Returning false leaves the touch unconsumed, so the panel's normal touch
                // handling still runs.
                return false;
            }
        });

        moreTabLayout.findViewById(R.id.warrant_separate_more_reset).setOnClickListener(this);
        moreTabLayout.findViewById(R.id.warrant_separate_more_finish).setOnClickListener(this);
        insideButton.setOnClickListener(this);
        outsideButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        oneToFiveButton.setOnClickListener(this);
        fiveToTenButton.setOnClickListener(this);
        tenButton.setOnClickListener(this);

        bindFilterWatcher(strikePriceFrom);
        bindFilterWatcher(strikePriceTo);
        bindFilterWatcher(outstandingRatioFrom);
        bindFilterWatcher(outstandingRatioTo);
        bindFilterWatcher(conversionRatioFrom);
        bindFilterWatcher(conversionRatioTo);
        bindFilterWatcher(premiumRateFrom);
        bindFilterWatcher(premiumRateTo);
        bindFilterWatcher(callPriceFrom);
        bindFilterWatcher(callPriceTo);
        bindFilterWatcher(impliedVolatilityFrom);
        bindFilterWatcher(impliedVolatilityTo);

        // This order must match filterLabels, because setup pairs them by index.
        popupViews.add(bondTypeView);
        popupViews.add(expirationView);
        popupViews.add(issurView);
        popupViews.add(moreTabLayout);

        // 类型筛选
        bondTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bondTypeAdapter.setSelectedIndex(position);
                String label;
                // Position 0 shows the tab's own title, which bondTypeCode turns into an empty
                // code. Example: position 3 takes bondTypeNames[3] and its code from bondTypeCode.
                if (position == 0) {
                    label = filterLabels[0];
                } else {
                    label = bondTypeNames[position];
                }
                dropDownMenu.setTabText(label, position);

                // The code is derived from the display text, not from the position.
                String type = bondTypeCode(label);
                queryArgs.setBondType(type);
                reloadFirstPage();
                dropDownMenu.closeMenu();
            }
        });

        // 到期日筛选
        expirationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expirationAdapter.setSelectedPosition(position);
                // Position 0 restores the tab title; other positions show the chosen range, and
                // expirationCode turns the position into the request value.
                String label = (position == 0) ? filterLabels[1] : expirationNames[position];

                dropDownMenu.setTabText(label, position);

                String type = expirationCode(position);
                queryArgs.setExpirationDate(type);
                reloadFirstPage();
                dropDownMenu.closeMenu();
            }
        });

        issurView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                issuerAdapter.setSelectedPosition(position);
                String label = (position == 0) ? filterLabels[2] : issuerNames[position];

                dropDownMenu.setTabText(label, position);

                // Position 0 clears the issuer filter; otherwise the displayed name itself is
                // sent.
                String issuer = (position == 0) ? "" : issuerNames[position];
                queryArgs.setIssuer(issuer);
                reloadFirstPage();
                dropDownMenu.closeMenu();
            }
        });

        // dropDownMenu receives the tab titles, the popups in matching order and the table as its
        // content view.
        dropDownMenu.setup(Arrays.asList(filterLabels), popupViews, scrollTable);
    }

    /**
     * Each edit writes the trimmed text into the matching range field of queryArgs at once.
     * Nothing is sent until Finish, a tab choice or a refresh issues a request, and each of these
     * carries the edited values.
     */
    private void bindFilterWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reflects only the field that was just edited: clearing one field sets 0 even
                // while other fields still hold values.
                filterActive = TextUtils.isEmpty(editable) ? 0 : 1;
                switch (editText.getId()) {
                    case R.id.warrant_separate_more_strike_price_from:
                        queryArgs.setStrikePriceFrom(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_strike_price_to:
                        queryArgs.setStrikePriceTo(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_conversion_ratio_from:
                        queryArgs.setConversionRatioFrom(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_conversion_ratio_to:
                        queryArgs.setConversionRatioTo(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_implied_volatility_from:
                        queryArgs.setImpliedVolatilityFrom(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_implied_volatility_to:
                        queryArgs.setImpliedVolatilityTo(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_outstanding_ratio_from:
                        queryArgs.setOutstandingRatioFrom(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_outstanding_ratio_to:
                        queryArgs.setOutstandingRatioTo(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_premium_rate_from:
                        queryArgs.setPremiumRateFrom(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_premium_rate_to:
                        queryArgs.setPremiumRateTo(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_call_price_from:
                        queryArgs.setCallPriceFrom(editable.toString().trim());
                        break;
                    case R.id.warrant_separate_more_call_price_to:
                        queryArgs.setCallPriceTo(editable.toString().trim());
                        break;
                }
            }
        });
    }

    /**
     * True only when the area is "HK" in any case and the Lv2 privilege is off. The privilege is
     * read on each call.
     */
    private boolean isHkMarket() {
        return "HK".equalsIgnoreCase(exchangeArea) && !hasHkPermission();
    }

    private boolean hasHkPermission() {
        return PrivilegeManager.getInstance().isHkLv2Enabled();
    }

    /**
     * Toolbar actions, the tip, and the more-panel buttons. Option buttons only change queryArgs
     * and their highlight; the new query is sent when Finish is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warrant_about_action_back:
                finish();
                break;
            case R.id.warrant_about_header_tip_container:
                UrlOpener.open("https://help.example/broker/qaList?type=broker", this);
                break;
            case R.id.warrant_about_action_help:
                UrlOpener.open("https://help.example/broker/qaList?type=broker", this);
                break;
            case R.id.warrant_about_action_search:
                openStockSearch();
                break;
            case R.id.warrant_about_header_close:
                // Storing false keeps showTipIfNeeded from showing the tip on later launches.
                PreferenceHelper.putBoolean("key_margin_list_tip",
                        false, this);
                tipContainer.setVisibility(View.GONE);
                break;

            // Clears moneyness, gearing and every range in queryArgs, resets the option highlights
            // and empties the inputs. It sends no request and leaves type, expiration and issuer
            // as they are.
            case R.id.warrant_separate_more_reset:
                queryArgs.setMoneyness("");
                queryArgs.setGearingRatio("");
                queryArgs.setStrikePriceFrom("");
                queryArgs.setStrikePriceTo("");
                queryArgs.setOutstandingRatioFrom("");
                queryArgs.setOutstandingRatioTo("");
                queryArgs.setConversionRatioFrom("");
                queryArgs.setConversionRatioTo("");
                queryArgs.setPremiumRateFrom("");
                queryArgs.setPremiumRateTo("");
                queryArgs.setCallPriceFrom("");
                queryArgs.setCallPriceTo("");
                queryArgs.setImpliedVolatilityFrom("");
                queryArgs.setImpliedVolatilityTo("");

                updateMoneynessBackground();
                updateGearingBackground();
                filterActive = 0;
                // Each setText fires that field's watcher, which stores the empty value again and
                // leaves filterActive at 0.
                strikePriceFrom.setText("");
                strikePriceTo.setText("");
                outstandingRatioFrom.setText("");
                outstandingRatioTo.setText("");
                conversionRatioFrom.setText("");
                conversionRatioTo.setText("");
                premiumRateFrom.setText("");
                premiumRateTo.setText("");
                callPriceFrom.setText("");
                callPriceTo.setText("");
                impliedVolatilityFrom.setText("");
                impliedVolatilityTo.setText("");
                break;

            // Sends the current filters from page 1, then shows the more tab's title with
            // filterActive before closing the menu.
            case R.id.warrant_separate_more_finish:
                reloadFirstPage();
                dropDownMenu.setTabText("更多筛选", filterActive);
                dropDownMenu.closeMenu();
                break;

            case R.id.warrant_separate_more_outside:
                // Only one moneyness value is kept: all moneyness buttons are reset to unselected,
                // then the tapped one is highlighted.
                queryArgs.setMoneyness("outside");
                updateMoneynessBackground();
                clearInputFocus();
                outsideButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterActive = 1;
                break;

            case R.id.warrant_separate_more_inside:
                queryArgs.setMoneyness("inside");
                updateMoneynessBackground();
                clearInputFocus();
                insideButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterActive = 1;
                break;
            // Gearing buttons work the same way: one value is stored, the four backgrounds are
            // reset, and the tapped button is highlighted.
            case R.id.warrant_separate_more_one:
                queryArgs.setGearingRatio("g1");
                updateGearingBackground();
                clearInputFocus();
                oneButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterActive = 1;
                break;
            case R.id.warrant_separate_more_one_to_five:
                queryArgs.setGearingRatio("g5");
                updateGearingBackground();
                clearInputFocus();
                oneToFiveButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterActive = 1;
                break;
            case R.id.warrant_separate_more_five_to_ten:
                queryArgs.setGearingRatio("g10");
                updateGearingBackground();
                clearInputFocus();
                fiveToTenButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterActive = 1;
                break;
            case R.id.warrant_separate_more_ten:
                queryArgs.setGearingRatio("g11");
                updateGearingBackground();
                clearInputFocus();
                tenButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterActive = 1;
                break;
            default:
                break;
        }
    }


    /**
     * Takes focus from all twelve range inputs and hides the soft keyboard through the panel's
     * window token.
     */
    private void clearInputFocus() {
        strikePriceFrom.clearFocus();
        strikePriceTo.clearFocus();
        outstandingRatioFrom.clearFocus();
        outstandingRatioTo.clearFocus();
        conversionRatioFrom.clearFocus();
        conversionRatioTo.clearFocus();
        premiumRateFrom.clearFocus();
        premiumRateTo.clearFocus();
        callPriceFrom.clearFocus();
        callPriceTo.clearFocus();
        impliedVolatilityFrom.clearFocus();
        impliedVolatilityTo.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(separateAllLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Gives both moneyness buttons the unselected background for the current day or night theme;
     * callers then highlight the chosen one.
     */
    private void updateMoneynessBackground() {
        if (ThemeManager.getInstance().isNightMode()) {
            insideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            outsideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            insideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            outsideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Gives all four gearing buttons the unselected background for the current theme.
     */
    private void updateGearingBackground() {
        if (ThemeManager.getInstance().isNightMode()) {
            oneButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            oneToFiveButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            fiveToTenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            tenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            oneButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            oneToFiveButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            fiveToTenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            tenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    private void openStockSearch() {
        startActivity(new Intent(this, StockSearchActivity.class));
    }

    /**
     * Back closes an open filter menu first; only a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (dropDownMenu.isMenuShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Night mode uses the night style; otherwise the base theme is applied.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Maps an expiration list position to the value sent to the server. Position 0 and any
     * position outside 1 to 4 give an empty string, meaning no expiration filter.
     */
    private String expirationCode(int position) {
        String code = "";
        switch (position) {
            case 0:
                code = "";
                break;
            case 1:
                code = "0";
                break;
            case 2:
                code = "3";
                break;
            case 3:
                code = "6";
                break;
            case 4:
                code = "12";
                break;
        }
        return code;
    }
}
