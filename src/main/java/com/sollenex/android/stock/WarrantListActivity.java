/*
 * Shows a sortable, filterable and paged table of warrants for an optional underlying symbol, and
 * keeps the table current by polling. onCreate builds a drop-down filter menu whose main view is a
 * two-axis table: a fixed first column, plus a header and rows that scroll horizontally. It then
 * issues the first load, sorted by volume in descending order. Every filter pick, header tap,
 * pull-to-refresh, load-more and five-second poll writes into one shared WarrantArgumentsInfo and
 * goes through loadWarrants, whose reply replaces, appends to or partly merges the warrants list
 * before it reaches the adapter. The fields page, hasMore and emptyShown carry state between these
 * calls, and non-members viewing type "hk" get 20-row requests with load-more switched off.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.HorizontalPortfolioListView;
import com.sollenex.android.common.widget.NewPortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.NewWarrantListAdapter;
import com.sollenex.android.stock.adapter.DropDownAdapter;
import com.sollenex.android.stock.adapter.DefaultDropDownAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.WarrantArgumentsInfo;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.android.stock.view.WarrantSeparateDropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 轮牛页面
 */
public class WarrantListActivity extends BaseActivity implements View.OnClickListener {

    // 类型、到期日、发行人、更多筛选
    private String[] filterLabels = {"类型", "到期日", "发行人", "更多筛选"};

    // 市场类型
    private String warrantType;

    /**
     * Read from the "symbol" extra and written into argumentsInfo on every load, so it is still
     * passed when the extra is absent and the value is null.
     */
    private String symbol;

    /**
     * Range inputs of the more-filters panel, in From/To pairs. bindFilterInput ties each one to
     * its own argumentsInfo setter, and the typed values reach the server only when the finish
     * button starts a load.
     */
    private EditText strikePriceFromInput;
    private EditText strikePriceToInput;
    private EditText outstandingRatioFromInput;
    private EditText outstandingRatioToInput;
    private EditText conversionRatioFromInput;
    private EditText conversionRatioToInput;
    private EditText premiumRateFromInput;
    private EditText premiumRateToInput;
    private EditText callPriceFromInput;
    private EditText callPriceToInput;
    private EditText impliedVolatilityFromInput;
    private EditText impliedVolatilityToInput;

    /**
     * The single request object reused by every load. Filters set here survive sort changes,
     * paging and polling until reset, while loadWarrants overwrites only the symbol, order and
     * paging fields.
     */
    private WarrantArgumentsInfo argumentsInfo = new WarrantArgumentsInfo();

    // 下拉菜单的各个弹出视图
    private List<View> filterViews = new ArrayList<>();
    // 类型数据列表
    private DropDownAdapter bondTypeAdapter;
    /**
     * Positions 1 to 4 are matched by their text in convertBondType, so renaming an entry here
     * needs the matching case changed there.
     */
    private String[] bondTypes = {"全部", "认购", "认沽", "牛证", "熊证"};
    // 到期日数据列表
    private DefaultDropDownAdapter expirationAdapter;
    /**
     * Positions line up with the cases 0 to 4 of convertExpirationDate; a label added without a
     * case would send an empty value.
     */
    private String[] expirationLabels = {"全部", "<3个月", "3-6个月", "6-12个月", "≥12个月"};
    // 发行人数据列表
    private DefaultDropDownAdapter issuerAdapter;
    /**
     * Position 0 clears the issuer filter; any other entry is sent to the server as the label text
     * itself.
     */
    private String[] issuers = {"全部", "高盛", "摩通", "法兴", "法巴", "瑞银", "瑞信", "海通", "汇丰", "中银", "麦银", "瑞通", "德银", "渣打", "花旗", "东亚"};
    // 轮证筛选的自定义布局
    private LinearLayout allLayout;
    // 价内、价外
    private TextView insideButton;
    private TextView outsideButton;
    // 杠杆比率筛选按钮
    private TextView oneButton;
    private TextView oneToFiveButton;
    private TextView fiveToTenButton;
    private TextView tenButton;

    private Context context;

    private SmartRefreshLayout refreshLayout;
    // 主界面 表格控件
    private com.sollenex.android.common.widget.NewPortfolioListView portfolioListView;
    // 主界面 横向表格控件
    private com.sollenex.android.common.widget.HorizontalPortfolioListView horizontalListView;

    private LinearLayout headRow;
    private TextView firstColumnHeader;

    // 主界面 listview的头部控件
    private View headView;

    // content主listview的尾部控件
    private View footerView;

    // 表头顺序
    private String[] columnKeys = {"symbol", "current", "percent", "chg", "volume", "amount", "expiration_date", "strike_price", "outstanding_ratio", "premium_rate", "moneyness", "implied_volatility", "effective_gearing", "call_price", "distance_call_rate", "gearing_ratio", "conversion_ratio", "delta"};
    /**
     * Pixel width of each of the 17 scrolling columns, set by initHeaderView. It is zero until
     * then, which is why setupListView sets the scroll limit only after calling it.
     */
    private int columnWidth;
    /**
     * 1-based page of 20 rows last asked for. Load-more increments it; filter picks, sort taps,
     * the finish button and pull-to-refresh reset it to 1; polling uses it to size its refetch.
     */
    private int page = 1;

    // 是否设置了更多筛选条件，0 为否，1 为是
    private int filterState;
    /**
     * Rows currently given to the adapter: replaced on page 1 and on member polls, appended to on
     * later pages, and partly merged on non-member "hk" polls.
     */
    private ArrayList<WarrantInfo> warrants = new ArrayList<>();

    // 主界面排序所用参数
    private String sortField;
    private String sortOrder;

    private int textColor;
    private int backgroundColor;

    private NewWarrantListAdapter adapter;
    // 列表内容的容器，作为下拉菜单的主视图
    private LinearLayout listContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The type is compared with "hk" in several places to apply the non-member limits.
        warrantType = getIntent().getStringExtra("extra_type");
        symbol = getIntent().getStringExtra("symbol");
        // An empty or missing "extra_type" asks the activity to finish.
        if (TextUtils.isEmpty(warrantType)) {
            finish();
        }
        getSupportActionBar().hide();
        setContentView(R.layout.activity_warrant_list);

        // Must be looked up before setupFilterMenu, which calls dropDownMenu.setup.
        dropDownMenu = (WarrantSeparateDropDownMenu) findViewById(R.id.dropDownMenu);
        // 头部
        RelativeLayout warrantListBack = (RelativeLayout) findViewById(R.id.warrant_about_action_back);
        TextView warrantListHelp = (TextView) findViewById(R.id.warrant_about_action_help);
        ImageView warrantListSearch = (ImageView) findViewById(R.id.warrant_about_action_search);
        tipContainer = findViewById(R.id.warrant_about_header_tip_container);
        ImageView warrantListTipClose = (ImageView) findViewById(R.id.warrant_about_header_close);

        warrantListBack.setOnClickListener(this);
        warrantListHelp.setOnClickListener(this);
        warrantListSearch.setOnClickListener(this);
        tipContainer.setOnClickListener(this);
        warrantListTipClose.setOnClickListener(this);

        // Colors are picked once from the night-mode flag and used for the empty-state text and
        // the list container background.
        if (ThemeManager.getInstance().isNightMode()) {
            textColor = ResourceUtils.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtils.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtils.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtils.getColor(R.color.bg);
        }

        enableSwipeBackFromEdge();

        // Built once, then swapped in by showEmptyState in place of listContainer as the menu's
        // main view.
        emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("暂无相关数据");
        emptyView.setTextColor(textColor);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

        // Wrapper for the inflated table, handed to the drop-down menu as its main view, so it
        // must exist before setupFilterMenu runs.
        listContainer = new LinearLayout(this);
        listContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listContainer.setBackgroundColor(backgroundColor);

        // main content
        View mainContent = getLayoutInflater().inflate(R.layout.activity_hk_warrant_list_new, listContainer, false);
        listContainer.addView(mainContent);
        refreshLayout = (SmartRefreshLayout) mainContent.findViewById(R.id.smart_refresh_layout_new_hk_warrant_list);
        portfolioListView = (com.sollenex.android.common.widget.NewPortfolioListView) mainContent.findViewById(R.id.new_hk_warrant_list_view);
        // Builds the header, the horizontal list and the adapter; all of these must exist before
        // the first load below can deliver a response.
        setupListView();// 设置listview

        setupFilterMenu();
        // Inflated with horizontalListView as parent only to get layout params. This is the footer
        // that showEmptyState removes and hideEmptyState adds back.
        footerView = getLayoutInflater().inflate(R.layout.hk_stock_meet_the_requirement_tip, horizontalListView, false);
        // The default sort is the fifth key, "volume", descending, which matches the icon
        // initHeaderView puts on the fifth header cell.
        sortField = columnKeys[4];
        sortOrder = "desc";
        loadWarrants(sortField, sortOrder, false);

        // The tip stays visible unless the close button has stored false under this key; the
        // default of true keeps it shown on first launch.
        if (!PreferenceHelper.getBoolean("key_margin_list_tip", true, this)) {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Member status is the PrivilegeManager flag isHkLv2Enabled. Together with warrantType "hk" it
     * decides the 20-row poll size, the disabled load-more and the tip footer.
     */
    private boolean isMemberUser() {
        return PrivilegeManager.getInstance().isHkLv2Enabled();
    }

    private void setupListView() {
        ListView listView = (ListView) portfolioListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setSelector(ResourceUtils.getThemeDrawable(R.attr.attr_listview_selector, this.getTheme()));
        listView.setDivider(null);
        // The list's own pull gesture is off, so SmartRefreshLayout handles both pull-to-refresh
        // and load-more.
        portfolioListView.setPullToRefreshEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                // A pull restarts from the first page, so the response replaces warrants instead
                // of being appended.
                page = 1;
                loadWarrants(sortField, sortOrder, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                // hasMore acts as a gate. It is cleared before the request and set again by
                // loadWarrants on a non-empty reply or any error, so a second pull cannot start
                // another page until the first one answers. For example, with page 2 loaded,
                // pulling up sets page to 3 and asks for page 3 with size 20.
                if (hasMore) {
                    page = page + 1;
                    hasMore = false;
                    loadWarrants(sortField, sortOrder, false);
                }
            }
        });

        // Vertical container for the fixed header row and the horizontal list, added into
        // portfolioListView with 50dp reserved below it.
        LinearLayout headLayout = new LinearLayout(this);
        headLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(50.0F));
        headLayout.setLayoutParams(params);

        // Header with 18 cells; initHeaderView tags, sizes and wires each one.
        headView = getLayoutInflater().inflate(R.layout.new_warrant_list_head, null);
        headView.setVisibility(View.VISIBLE);
        headRow = (LinearLayout) headView.findViewById(R.id.head);
        if (ThemeManager.getInstance().isNightMode()) {
            headView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
        } else {
            headView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
        }
        // Must run before setScrollLimitedWidth below, because it computes columnWidth.
        initHeaderView(headView);
        headLayout.addView(headView); // 主界面头（固定不滑动部分）

        horizontalListView = new HorizontalPortfolioListView(this);
        horizontalListView.setDivider(null);
        horizontalListView.setVerticalScrollBarEnabled(false);
        horizontalListView.contentLayout = headRow;

        if (horizontalListView.getParent() != null) {
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
        headLayout.addView(horizontalListView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalListView.bindContentTouch();
        portfolioListView.addView(headLayout);

        // The adapter is created once and kept; every loadWarrants response hands it the list
        // through setItems.
        if (adapter == null) {
            adapter = new NewWarrantListAdapter(this);
        }
        horizontalListView.setAdapter(adapter);
        // These 150dp match the amount initHeaderView subtracts from the screen width, so the
        // first column plus two scrolling columns fill the screen.
        horizontalListView.setFixedFirstColumnWidth((int) DensityUtil.dp2px(150.0F));
        // The scroll range covers the 17 scrolling columns; with a columnWidth of 315 this is 17 ×
        // 315 = 5355 pixels.
        horizontalListView.setScrollLimitedWidth(columnWidth * 17);

        horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int l) {
                // Every horizontal offset of the list is forwarded to the adapter.
                adapter.setScrollPosition(l);
            }
        });
        LayoutInflater inflater = LayoutInflater.from(WarrantListActivity.this);
        View hkLimitTip = inflater.inflate(R.layout.hk_stock_meet_the_requirement_tip, horizontalListView, false);
        refreshLayout.setEnableLoadMore(true);// 启用加载更多
        // Non-members viewing "hk" get no load-more and a tip footer instead; footerAdded keeps
        // the footer from being added twice.
        if (!isMemberUser() && TextUtils.equals(warrantType, "hk")) {
            refreshLayout.setEnableLoadMore(false); // 禁用加载更多
            if (!footerAdded) {
                horizontalListView.addFooterView(hkLimitTip);
                footerAdded = true;
            }
        }
        horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 第一个可见项滑动到顶部时才允许下拉刷新
                View child = absListView.getChildAt(firstVisibleItem);
                // Refresh is allowed only while the list sits at its top; elsewhere a downward
                // drag scrolls the list instead of starting a pull-to-refresh.
                if (firstVisibleItem == 0 && (child == null || child.getTop() == 0)) {
                    refreshLayout.setEnableRefresh(true);//启用下拉刷新
                } else {
                    refreshLayout.setEnableRefresh(false);//禁用下拉刷新
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }
        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // empty view or the hk. tip view
                if ((adapter.getCount() == 0) | position >= adapter.getCount()) {
                    return;
                }
                WarrantInfo info = (WarrantInfo) adapter.getItem(position);
                if (info != null) {
                    Stock stock = new Stock(info.getName(), info.getSymbol());
                    // Opens the stock detail screen for the tapped warrant, tagged with 344 in
                    // "extra_come_from_type".
                    Intent intent = StockIntents.createStockIntent(context, stock);
                    intent.putExtra("extra_come_from_type", 344);
                    startActivity(intent);
                }
                // The tap is tracked even when the item is null.
                EventTracker.track(new TrackEvent(2803, 1));
            }
        });
    }

    private void initHeaderView(View header) {
        // Two scrolling columns share the screen width left after the 150dp first column. For
        // example, a screen 1080px wide at density 3 gives (1080 - 450) / 2 = 315px.
        columnWidth = (int) ((DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(150.0F)) / 2.0f);
        LinearLayout itemLayout1 = (LinearLayout) header.findViewById(R.id.item1_ll);
        LinearLayout itemLayout2 = (LinearLayout) header.findViewById(R.id.item2_ll);
        LinearLayout itemLayout3 = (LinearLayout) header.findViewById(R.id.item3_ll);
        LinearLayout itemLayout4 = (LinearLayout) header.findViewById(R.id.item4_ll);
        LinearLayout itemLayout5 = (LinearLayout) header.findViewById(R.id.item5_ll);
        LinearLayout itemLayout6 = (LinearLayout) header.findViewById(R.id.item6_ll);
        LinearLayout itemLayout7 = (LinearLayout) header.findViewById(R.id.item7_ll);
        LinearLayout itemLayout8 = (LinearLayout) header.findViewById(R.id.item8_ll);
        LinearLayout itemLayout9 = (LinearLayout) header.findViewById(R.id.item9_ll);
        LinearLayout itemLayout10 = (LinearLayout) header.findViewById(R.id.item10_ll);
        LinearLayout itemLayout11 = (LinearLayout) header.findViewById(R.id.item11_ll);
        LinearLayout itemLayout12 = (LinearLayout) header.findViewById(R.id.item12_ll);
        LinearLayout itemLayout13 = (LinearLayout) header.findViewById(R.id.item13_ll);
        LinearLayout itemLayout14 = (LinearLayout) header.findViewById(R.id.item14_ll);
        LinearLayout itemLayout15 = (LinearLayout) header.findViewById(R.id.item15_ll);
        LinearLayout itemLayout16 = (LinearLayout) header.findViewById(R.id.item16_ll);
        LinearLayout itemLayout17 = (LinearLayout) header.findViewById(R.id.item17_ll);
        LinearLayout itemLayout18 = (LinearLayout) header.findViewById(R.id.item18_ll);

        // Each cell's tag is its column key, and onSortClick reads the tag as the sort field, so
        // cell n must carry columnKeys[n-1].
        itemLayout1.setTag(columnKeys[0]);
        itemLayout2.setTag(columnKeys[1]);
        itemLayout3.setTag(columnKeys[2]);
        itemLayout4.setTag(columnKeys[3]);
        itemLayout5.setTag(columnKeys[4]);
        itemLayout6.setTag(columnKeys[5]);
        itemLayout7.setTag(columnKeys[6]);
        itemLayout8.setTag(columnKeys[7]);
        itemLayout9.setTag(columnKeys[8]);
        itemLayout10.setTag(columnKeys[9]);
        itemLayout11.setTag(columnKeys[10]);
        itemLayout12.setTag(columnKeys[11]);
        itemLayout13.setTag(columnKeys[12]);
        itemLayout14.setTag(columnKeys[13]);
        itemLayout15.setTag(columnKeys[14]);
        itemLayout16.setTag(columnKeys[15]);
        itemLayout17.setTag(columnKeys[16]);
        itemLayout18.setTag(columnKeys[17]);

        firstColumnHeader = (TextView) header.findViewById(R.id.item1);
        TextView tv2 = (TextView) header.findViewById(R.id.item2);
        TextView tv3 = (TextView) header.findViewById(R.id.item3);
        TextView tv4 = (TextView) header.findViewById(R.id.item4);
        TextView tv5 = (TextView) header.findViewById(R.id.item5);
        TextView tv6 = (TextView) header.findViewById(R.id.item6);
        TextView tv7 = (TextView) header.findViewById(R.id.item7);
        TextView tv8 = (TextView) header.findViewById(R.id.item8);
        TextView tv9 = (TextView) header.findViewById(R.id.item9);
        TextView tv10 = (TextView) header.findViewById(R.id.item10);
        TextView tv11 = (TextView) header.findViewById(R.id.item11);
        TextView tv12 = (TextView) header.findViewById(R.id.item12);
        TextView tv13 = (TextView) header.findViewById(R.id.item13);
        TextView tv14 = (TextView) header.findViewById(R.id.item14);
        TextView tv15 = (TextView) header.findViewById(R.id.item15);
        TextView tv16 = (TextView) header.findViewById(R.id.item16);
        TextView tv17 = (TextView) header.findViewById(R.id.item17);
        TextView tv18 = (TextView) header.findViewById(R.id.item18);

        // Only cells 2 to 18 get the computed width; cell 1 keeps the width from its layout.
        itemLayout2.getLayoutParams().width = columnWidth;
        itemLayout3.getLayoutParams().width = columnWidth;
        itemLayout4.getLayoutParams().width = columnWidth;
        itemLayout5.getLayoutParams().width = columnWidth;
        itemLayout6.getLayoutParams().width = columnWidth;
        itemLayout7.getLayoutParams().width = columnWidth;
        itemLayout8.getLayoutParams().width = columnWidth;
        itemLayout9.getLayoutParams().width = columnWidth;
        itemLayout10.getLayoutParams().width = columnWidth;
        itemLayout11.getLayoutParams().width = columnWidth;
        itemLayout12.getLayoutParams().width = columnWidth;
        itemLayout13.getLayoutParams().width = columnWidth;
        itemLayout14.getLayoutParams().width = columnWidth;
        itemLayout15.getLayoutParams().width = columnWidth;
        itemLayout16.getLayoutParams().width = columnWidth;
        itemLayout17.getLayoutParams().width = columnWidth;
        itemLayout18.getLayoutParams().width = columnWidth;

        // Every cell, including the first, sorts the table when clicked.
        bindSortListener(itemLayout1, firstColumnHeader);
        bindSortListener(itemLayout2, tv2);
        bindSortListener(itemLayout3, tv3);
        bindSortListener(itemLayout4, tv4);
        bindSortListener(itemLayout5, tv5);
        bindSortListener(itemLayout6, tv6);
        bindSortListener(itemLayout7, tv7);
        bindSortListener(itemLayout8, tv8);
        bindSortListener(itemLayout9, tv9);
        bindSortListener(itemLayout10, tv10);
        bindSortListener(itemLayout11, tv11);
        bindSortListener(itemLayout12, tv12);
        bindSortListener(itemLayout13, tv13);
        bindSortListener(itemLayout14, tv14);
        bindSortListener(itemLayout15, tv15);
        bindSortListener(itemLayout16, tv16);
        bindSortListener(itemLayout17, tv17);
        bindSortListener(itemLayout18, tv18);

        // 表头的默认排序选中--成交量
        updateSortIcon(sortOrder, tv5);
    }

    private void bindSortListener(View container, TextView tv) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClick(v, tv);
            }
        });
    }

    private void onSortClick(View view, TextView tv) {
        String field = view.getTag().toString();
        // Tapping the current column flips the order, while tapping another column starts it at
        // desc. For example, when sorted by volume desc: tapping volume gives asc, tapping it
        // again gives desc, and tapping current gives current desc.
        if (TextUtils.equals(sortField, field)) {
            sortOrder = "asc".equals(sortOrder) ? "desc" : "asc";
        } else {
            sortOrder = "desc";
        }
        // Assigned only after the comparison above, so the toggle test sees the previous field.
        sortField = field;

        // The icon changes right away, before the response arrives.
        updateSortIcon(sortOrder, tv);

        // A new sort restarts at page 1 so that the reply replaces warrants.
        page = 1;
        loadWarrants(sortField, sortOrder, false);
    }

    /**
     * Handle of the polling task. onResume replaces it and onPause cancels it, so at most one poll
     * runs while the screen is in the foreground.
     */
    private Subscription subscription = null;

    @Override
    protected void onResume() {
        super.onResume();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Runs on ThreadUtils.ioWorker, once at once and then every 5 seconds. A poll fires only
        // while hasMore is true, so none is sent before the first load answers or while a
        // load-more is pending.
        subscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (hasMore) {
                    loadWarrants(sortField, sortOrder, true);
                }
            }
        }, 0L, 5L, TimeUnit.SECONDS); // 每 5 秒轮询刷新
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Set true by every non-empty response and every error, and cleared when a load-more starts;
     * it gates both load-more and polling.
     */
    private boolean hasMore = false;
    /**
     * Whether the tip footer is on the list. showEmptyState clears it; setupListView and
     * hideEmptyState set it.
     */
    private boolean footerAdded = false;
    private boolean emptyShown = false; // 是否展示空白view
    private TextView emptyView;

    /**
     * 初始化轮证筛选的条件所用控件
     */
    private void setupFilterMenu() {
        // 设置条件选项
        ListView typeListView = new ListView(this);
        bondTypeAdapter = new DropDownAdapter(this, Arrays.asList(bondTypes));
        typeListView.setDividerHeight(0);
        typeListView.setAdapter(bondTypeAdapter);

        ListView expireListView = new ListView(this);
        expireListView.setDividerHeight(0);
        expirationAdapter = new DefaultDropDownAdapter(this, Arrays.asList(expirationLabels));
        expireListView.setAdapter(expirationAdapter);

        ListView additionalListView = new ListView(this);
        additionalListView.setDividerHeight(0);
        issuerAdapter = new DefaultDropDownAdapter(this, Arrays.asList(issuers));
        additionalListView.setAdapter(issuerAdapter);

        // Panel for the more filters. Its buttons and inputs only change argumentsInfo and the
        // highlights; nothing is fetched until the finish button is pressed.
        View moreLayout = getLayoutInflater().inflate(R.layout.warrant_separate_more_custom_layout,
                null);

        TextView moreReset = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_reset);
        TextView moreFinish = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_finish);
        insideButton = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_inside);
        outsideButton = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_outside);
        oneButton = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_one);
        oneToFiveButton = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_one_to_five);
        fiveToTenButton = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_five_to_ten);
        tenButton = (TextView) moreLayout.findViewById(R.id.warrant_separate_more_ten);
        allLayout = (LinearLayout) moreLayout.findViewById(R.id.warrant_separate_all);

        strikePriceFromInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_strike_price_from);
        strikePriceToInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_strike_price_to);
        outstandingRatioFromInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_outstanding_ratio_from);
        outstandingRatioToInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_outstanding_ratio_to);
        conversionRatioFromInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_conversion_ratio_from);
        conversionRatioToInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_conversion_ratio_to);
        premiumRateFromInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_premium_rate_from);
        premiumRateToInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_premium_rate_to);
        callPriceFromInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_call_price_from);
        callPriceToInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_call_price_to);
        impliedVolatilityFromInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_implied_volatility_from);
        impliedVolatilityToInput = (EditText) moreLayout.findViewById(R.id.warrant_separate_more_implied_volatility_to);

        /**
         * 触摸空白区域时输入框失去焦点并隐藏键盘
         */
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the container focusable and requesting focus pulls focus off whichever
                // input had it. Returning false leaves the touch to the normal handlers.
                allLayout.setFocusable(true);
                allLayout.setFocusableInTouchMode(true);
                allLayout.requestFocus();
                clearInputFocus();
                return false;
            }
        });

        moreReset.setOnClickListener(this);
        moreFinish.setOnClickListener(this);
        insideButton.setOnClickListener(this);
        outsideButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        oneToFiveButton.setOnClickListener(this);
        fiveToTenButton.setOnClickListener(this);
        tenButton.setOnClickListener(this);
        // Each input writes its own argumentsInfo field on every text change.
        bindFilterInput(strikePriceFromInput);
        bindFilterInput(strikePriceToInput);
        bindFilterInput(outstandingRatioFromInput);
        bindFilterInput(outstandingRatioToInput);
        bindFilterInput(conversionRatioFromInput);
        bindFilterInput(conversionRatioToInput);
        bindFilterInput(premiumRateFromInput);
        bindFilterInput(premiumRateToInput);
        bindFilterInput(callPriceFromInput);
        bindFilterInput(callPriceToInput);
        bindFilterInput(impliedVolatilityFromInput);
        bindFilterInput(impliedVolatilityToInput);

        // Added in the same order as filterLabels, which dropDownMenu.setup receives together with
        // this list.
        filterViews.add(typeListView);
        filterViews.add(expireListView);
        filterViews.add(additionalListView);
        filterViews.add(moreLayout);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bondTypeAdapter.setSelectedIndex(position);

                String ddText;
                // Position 0 means all: the tab shows its own label again, and convertBondType
                // turns that label into an empty type.
                if (position == 0) {
                    ddText = filterLabels[0];
                } else {
                    ddText = bondTypes[position];
                }
                dropDownMenu.setTabText(ddText, position);

                // The type is converted from the shown text rather than the position; for example,
                // position 3 sends "CB" and position 0 sends "".
                String bondType = convertBondType(ddText);
                argumentsInfo.setBondType(bondType);
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });

        expireListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expirationAdapter.setSelectedPosition(position);

                String ddText;
                if (position == 0) {
                    ddText = filterLabels[1];
                } else {
                    ddText = expirationLabels[position];
                }
                dropDownMenu.setTabText(ddText, position);

                // Expiration is mapped by position; for example, position 2 sends "3" and position
                // 0 sends "".
                String expirationDate = convertExpirationDate(position);
                argumentsInfo.setExpirationDate(expirationDate);
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });

        additionalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                issuerAdapter.setSelectedPosition(position);

                String ddText;
                if (position == 0) {
                    ddText = filterLabels[2];
                } else {
                    ddText = issuers[position];
                }

                dropDownMenu.setTabText(ddText, position);

                // Position 0 sends an empty issuer; any other position sends the list label as it
                // is.
                String issuer = "";
                if (position == 0) {
                    issuer = "";
                } else {
                    issuer = issuers[position];
                }
                argumentsInfo.setIssuer(issuer);
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });

        // Called last, once all four views exist and listContainer already holds the table.
        dropDownMenu.setup(Arrays.asList(filterLabels), filterViews, listContainer);
    }

    /**
     * 用于轮证筛选时转换其类型相应到服务端的参数
     */
    private String convertBondType(String ddText) {
        // Any text not matched below, including the tab label shown for position 0, returns the
        // empty string.
        String bondType = "";
        switch (ddText) {
            case "类型":
                bondType = "";
                break;
            case "认购":
                bondType = "C";
                break;
            case "认沽":
                bondType = "P";
                break;
            case "牛证":
                bondType = "CB";
                break;
            case "熊证":
                bondType = "PB";
                break;
        }
        return bondType;
    }

    /**
     * 轮证筛选自定义页面的输入框监听器，输入会相应改变提交至服务端的对应参数
     */
    private void bindFilterInput(EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set from the field just edited alone: 1 if it now holds text, 0 if it is empty.
                // The finish button later passes it to setTabText.
                filterState = TextUtils.isEmpty(s) ? 0 : 1;
                // Stored values are trimmed text; no numeric parsing is done here.
                switch (input.getId()) {
                    case R.id.warrant_separate_more_call_price_from:
                        argumentsInfo.setCallPriceFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_call_price_to:
                        argumentsInfo.setCallPriceTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_conversion_ratio_from:
                        argumentsInfo.setConversionRatioFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_conversion_ratio_to:
                        argumentsInfo.setConversionRatioTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_implied_volatility_from:
                        argumentsInfo.setImpliedVolatilityFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_implied_volatility_to:
                        argumentsInfo.setImpliedVolatilityTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_outstanding_ratio_from:
                        argumentsInfo.setOutstandingRatioFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_outstanding_ratio_to:
                        argumentsInfo.setOutstandingRatioTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_premium_rate_from:
                        argumentsInfo.setPremiumRateFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_premium_rate_to:
                        argumentsInfo.setPremiumRateTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_strike_price_from:
                        argumentsInfo.setStrikePriceFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_strike_price_to:
                        argumentsInfo.setStrikePriceTo(s.toString().trim());
                        break;
                }
            }
        });
    }

    private WarrantSeparateDropDownMenu dropDownMenu; // 主界面的导航栏

    /**
     * 根据参数请求服务端数据
     *
     * @param sortField 要排序的列，详见columnKeys
     * @param sortOrder 顺序还是降序，asc/desc
     * @param refresh   是否更新显示数据，主要用于轮询
     */
    private void loadWarrants(String sortField, String sortOrder, final boolean refresh) {
        // Symbol and sort are written on every call, so later polls and pages reuse the latest
        // sort.
        argumentsInfo.setSymbol(symbol);
        argumentsInfo.setOrderBy(sortField);
        argumentsInfo.setOrder(sortOrder);

        // A poll refetches everything loaded so far in one request. Members ask for page 1 with
        // size page × 20, so after three pages the size is 60. Non-members on "hk" ask only for
        // the first 20 rows.
        if (refresh) {
            argumentsInfo.setPage(String.valueOf(1));
            if (!isMemberUser() && TextUtils.equals(warrantType, "hk")) {
                argumentsInfo.setSize(String.valueOf(20));
            } else {
                argumentsInfo.setSize(String.valueOf(page * 20));
            }
        } else {
            // Normal loads ask for one page of 20 at the current page number.
            argumentsInfo.setPage(String.valueOf(page));
            argumentsInfo.setSize(String.valueOf(20));
        }
        ApiSession.getHttpClient().getWarrantList(argumentsInfo, new HostBoundRequest<ArrayList<WarrantInfo>>(this) {
            @Override
            public void onResponse(ArrayList<WarrantInfo> warrantInfos) {
                // A null list shows the empty state and leaves hasMore unchanged.
                if (warrantInfos == null) {
                    showEmptyState();
                    return;
                }
                // Emptiness is judged by the page field when the response arrives. On page 1 any
                // zero-size reply empties the screen. On later pages this happens only when
                // nothing is loaded yet, so an empty next page appends nothing but still finishes
                // the load-more animation.
                if (page == 1) {
                    if (warrantInfos.size() == 0) {
                        showEmptyState();
                        return;
                    }
                } else {
                    if (warrantInfos.size() == 0 && warrants.size() == 0) {
                        showEmptyState();
                        return;
                    }
                }
                if (refresh) {
                    // 非会员查看港股时只刷新前 20 条，保留其余已加载的数据
                    if (!isMemberUser() && TextUtils.equals(warrantType, "hk")) {
                        ArrayList<WarrantInfo> list = new ArrayList<>();
                        List<WarrantInfo> temp = null;
                        // For example, with 45 rows loaded and 20 polled, the new 20 replace rows
                        // 0 to 19 and the old rows 20 to 44 are kept, giving 45. With 20 or fewer
                        // rows loaded, the list is just the new rows.
                        if (warrants != null && warrants.size() > 20) {
                            temp = warrants.subList(20, warrants.size());
                        }
                        list.addAll(warrantInfos);
                        if (temp != null && temp.size() > 0) {
                            list.addAll(temp);
                        }
                        warrants = list;
                    } else {
                        // Members replace the whole list, which the request of size page × 20
                        // covered.
                        warrants = warrantInfos;
                    }
                    adapter.setItems(warrants);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        warrants = warrantInfos;
                        refreshLayout.finishRefresh();
                    } else {
                        for (WarrantInfo info : warrantInfos) {
                            // Rows from pages after the first are flagged with setDelay(true);
                            // rows from page 1 and from polls are not.
                            info.setDelay(true);
                        }
                        warrants.addAll(warrantInfos);
                        refreshLayout.finishLoadMore();
                    }
                    adapter.setItems(warrants);
                    adapter.notifyDataSetChanged();
                }
                // Any non-empty result brings back the table if the empty view was showing, and
                // reopens the load-more gate.
                hideEmptyState();
                hasMore = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception, true);
                // A failed user-driven load ends its animation; a failed page is asked for again on
                // the next load-more. Errors reopen the gate too, so load-more can be tried again.
                if (!refresh) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        // For example, a failed page 3 moves page back to 2, so a member poll is
                        // sized at 40 and the next pull-up asks for page 3 again.
                        page -= 1;
                        refreshLayout.finishLoadMore();
                    }
                }
                hasMore = true;
            }
        });
    }

    /**
     * 无数据时展示空白view
     */
    public void showEmptyState() {
        // Sets the flag that hideEmptyState checks. It then hides the header, takes footerView off
        // the list and clears footerAdded so the footer can be added back.
        emptyShown = true;
        headView.setVisibility(View.GONE);
        horizontalListView.removeFooterView(footerView);
        footerAdded = false;
        dropDownMenu.setMainView(emptyView);
    }

    /**
     * 服务端返回至少有数据时，展示正常内容
     */
    public void hideEmptyState() {
        // Acts only after showEmptyState, so calling it on every success changes nothing while
        // the list is already shown. For non-members on "hk" the tip footer goes back on.
        if (emptyShown) {
            headView.setVisibility(View.VISIBLE);
            if (!isMemberUser() && TextUtils.equals(warrantType, "hk")) {
                horizontalListView.addFooterView(footerView);
                footerAdded = true;
            }
            dropDownMenu.setMainView(listContainer);
            emptyShown = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warrant_about_action_back:
                finish();
                break;
            case R.id.warrant_about_action_help:
            // The help button and the tip banner open the same help page.
            case R.id.warrant_about_header_tip_container:
                String helpCenterUrl = "https://help.example/broker/qaList?type=partner";
                UrlOpener.open(helpCenterUrl, this);
                break;
            case R.id.warrant_about_header_close:
                // Stores false so that onCreate hides the tip on later visits too.
                PreferenceHelper.putBoolean("key_margin_list_tip", false, this);
                tipContainer.setVisibility(View.GONE);
                break;
            case R.id.warrant_about_action_search:
                openSearch();
                break;
            case R.id.warrant_separate_more_reset:
                // Reset clears every more-filter field and both button groups but sends no
                // request; the list changes only when finish is pressed. Clearing the inputs fires
                // their watchers, which write "" again and leave filterState at 0.
                argumentsInfo.setMoneyness("");
                argumentsInfo.setGearingRatio("");
                argumentsInfo.setStrikePriceFrom("");
                argumentsInfo.setStrikePriceTo("");
                argumentsInfo.setOutstandingRatioFrom("");
                argumentsInfo.setOutstandingRatioTo("");
                argumentsInfo.setConversionRatioFrom("");
                argumentsInfo.setConversionRatioTo("");
                argumentsInfo.setPremiumRateFrom("");
                argumentsInfo.setPremiumRateTo("");
                argumentsInfo.setCallPriceFrom("");
                argumentsInfo.setCallPriceTo("");
                argumentsInfo.setImpliedVolatilityFrom("");
                argumentsInfo.setImpliedVolatilityTo("");

                resetMoneynessBackgrounds();
                resetGearingBackgrounds();
                filterState = 0;
                strikePriceFromInput.setText("");
                strikePriceToInput.setText("");
                outstandingRatioFromInput.setText("");
                outstandingRatioToInput.setText("");
                conversionRatioFromInput.setText("");
                conversionRatioToInput.setText("");
                premiumRateFromInput.setText("");
                premiumRateToInput.setText("");
                callPriceFromInput.setText("");
                callPriceToInput.setText("");
                impliedVolatilityFromInput.setText("");
                impliedVolatilityToInput.setText("");
                break;
            // Finish applies everything collected in the panel with a fresh page-1 load, then
            // passes filterState to the tab.
            case R.id.warrant_separate_more_finish:
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                String text = "更多筛选";
                dropDownMenu.setTabText(text, filterState);
                dropDownMenu.closeMenu();
                break;
            case R.id.warrant_separate_more_inside:
                // Moneyness buttons are exclusive: the group is reset before the chosen button is
                // highlighted and any open keyboard is hidden.
                argumentsInfo.setMoneyness("inside");
                resetMoneynessBackgrounds();
                clearInputFocus();
                insideButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_outside:
                argumentsInfo.setMoneyness("outside");
                resetMoneynessBackgrounds();
                clearInputFocus();
                outsideButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_one:
                // The gearing buttons send the codes g1, g5, g10 and g11; as with moneyness, only
                // one is highlighted at a time.
                argumentsInfo.setGearingRatio("g1");
                resetGearingBackgrounds();
                clearInputFocus();
                oneButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_one_to_five:
                argumentsInfo.setGearingRatio("g5");
                resetGearingBackgrounds();
                clearInputFocus();
                oneToFiveButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_five_to_ten:
                argumentsInfo.setGearingRatio("g10");
                resetGearingBackgrounds();
                clearInputFocus();
                fiveToTenButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_ten:
                argumentsInfo.setGearingRatio("g11");
                resetGearingBackgrounds();
                clearInputFocus();
                tenButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
        }
    }

    /**
     * 当前页面所有输入框失去焦点
     */
    private void clearInputFocus() {
        // Clears focus from all twelve inputs.
        strikePriceFromInput.clearFocus();
        strikePriceToInput.clearFocus();
        outstandingRatioFromInput.clearFocus();
        outstandingRatioToInput.clearFocus();
        conversionRatioFromInput.clearFocus();
        conversionRatioToInput.clearFocus();
        premiumRateFromInput.clearFocus();
        premiumRateToInput.clearFocus();
        callPriceFromInput.clearFocus();
        callPriceToInput.clearFocus();
        impliedVolatilityFromInput.clearFocus();
        impliedVolatilityToInput.clearFocus();
        // The keyboard is hidden through allLayout's window token, so this works whichever input
        // was focused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(allLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 恢复价内、价外按钮的背景状态
     */
    private void resetMoneynessBackgrounds() {
        // Restores the unselected background for the active theme; it runs before a choice is
        // highlighted and on reset.
        if (ThemeManager.getInstance().isNightMode()) {
            insideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            outsideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            insideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            outsideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * 恢复杠杆的背景状态
     */
    private void resetGearingBackgrounds() {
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


    /**
     * 打开搜索页
     */
    private void openSearch() {
        Intent intent = new Intent(this, StockSearchActivity.class);
        startActivity(intent);
    }


    private View tipContainer;

    /**
     * 返回服务端的到期日参数
     */
    private String convertExpirationDate(int position) {
        // Any position outside 0 to 4 also returns the empty string.
        String result = "";
        switch (position) {
            case 0:
                result = "";
                break;
            case 1:
                result = "0";
                break;
            case 2:
                result = "3";
                break;
            case 3:
                result = "6";
                break;
            case 4:
                result = "12";
                break;
        }
        return result;
    }

    private void updateSortIcon(String order, TextView tv) {
        // All header icons are reset first, so only the tapped column shows a direction: up for
        // "asc", down for anything else.
        resetSortIcons();

        int icon = "asc".equals(order) ? R.attr.attr_icon_sort_up : R.attr.attr_icon_sort_down;
        Drawable drawable = ResourceUtils.getDrawableFromTheme(icon, this);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void resetSortIcons() {
        // The first column gets the theme's default sort icon, and the cells in headRow get
        // arrow_no_sort_new with 1dp of padding.
        firstColumnHeader.setCompoundDrawablePadding(5);
        Drawable drawable = ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default, this);
        firstColumnHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null); // 默认icon
        if (headRow != null) {
            // Each child of headRow is cast to LinearLayout and its first child to TextView, so
            // every cell in that row must keep that shape.
            for (int i = 0; i < headRow.getChildCount(); i++) {
                Drawable d = getResources().getDrawable(R.drawable.arrow_no_sort_new);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                ((TextView) ((LinearLayout) headRow.getChildAt(i)).getChildAt(0)).setCompoundDrawables(null, null, d, null); //设置右图标
                ((TextView) ((LinearLayout) headRow.getChildAt(i)).getChildAt(0)).setCompoundDrawablePadding((int) DensityUtil.dip2px(this, 1.0F)); // 图片和文字之间的间距
            }
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode sets the night style; otherwise the base theme is applied.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    public void onBackPressed() {
        if (dropDownMenu.isMenuShowing()) { // menu 展开的时候先关闭menu
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }
}
