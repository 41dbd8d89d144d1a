/*
 * Shows a full-screen, sortable stock ranking table for one rank type, opened either with a rank
 * type and title or from an industry board with a code, name and class from which the rank type is
 * derived. On creation it resolves the market, sort field, sort order, column keys, fixed columns
 * and rank group from the rank type, then builds the titles and creates or restores a
 * StockTableFragment with them, so all of that must finish before setupFragment runs. Refresh and
 * load-more events from the fragment's SmartRefreshLayout go through resetAndReload and loadMore
 * to one of three requests chosen by rank type, and the symbols returned are handed to the
 * fragment to fetch quotes. The fields page, refreshing and hasMore are shared across these calls,
 * and the fragment's load listener closes each cycle through onLoadFailed. Header taps either
 * re-sort the loaded rows locally or reload page 1 from the server with the new sort.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.util.ClickUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.fragment.StockTableFragment;
import com.sollenex.android.stock.model.F10IndBean;
import com.sollenex.android.stock.model.HotStocksBean;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for both action bar buttons, back and search, and routes them in
 * onClick.
 */
public class StockRankMoreTableActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_RANK_TYPE = "EXTRA_RANK_TYPE";
    private static final String EXTRA_RANK_TITLE = "EXTRA_RANK_TITLE";
    private static final String EXTRA_INDUSTRY_NAME = "EXTRA_INDUSTRY_NAME";
    private static final String EXTRA_INDUSTRY_CODE = "EXTRA_INDUSTRY_CODE";
    private static final String EXTRA_INDUSTRY_CLASS = "EXTRA_INDUSTRY_CLASS";
    /**
     * Key under which onSaveInstanceState stores the table fragment, so that setupFragment can
     * find it again after the activity is recreated.
     */
    private static final String KET_SAVED_FRAGMENT_INDEX = "KET_SAVED_FRAGMENT_INDEX";

    /**
     * Created in setupFragment or restored from saved state; its listeners are attached again in
     * both cases.
     */
    private StockTableFragment tableFragment;

    private String rankGroup;
    private String market;
    private int rankType;

    /**
     * Sent to fetchRankList as the server sort key. resolveSortField sets it, and a header tap
     * replaces it with the tapped column's key.
     */
    private String sortField;
    private String sortOrder;
    /**
     * Defaults to 2 because buildColumnKeys puts the sort field at index 2. For hot stock types it
     * puts increment there and sets this value explicitly.
     */
    private int sortColumn = 2;

    /**
     * Positions of the fixed columns whose header taps are ignored: name always, plus increment
     * when that column exists.
     */
    private int[] columnIndexes;
    /**
     * Filled by buildColumnTitles with one title per key in the same order, so an index into
     * columnKeys also indexes this list.
     */
    private ArrayList<String> columnTitles;
    private ArrayList<String> columnKeys;

    /**
     * Page number for fetchRankList. resetAndReload sets it back to 1, and only a load-more call
     * increments it.
     */
    private int page = 1;
    /**
     * Starts true so the first loadMore passes its gate even while hasMore is false, and fetches
     * page 1 without incrementing page. onLoadFailed clears it.
     */
    private boolean refreshing = true;
    private boolean hasMore = false;
    private String industryCode;
    private String industryClass;
    private IndustryInStock industryInStock = null;
    private List<StockQuote> quoteList;
    /**
     * Set once the requirement footer has been added, so it is added at most once per activity
     * instance.
     */
    private boolean footerShown = false;
    /**
     * Set by loadData before each request and read by shouldLoadAll: true for hot stock and
     * industry types, false for paged rank lists.
     */
    private boolean fullLoad;

    /**
     * Registered on the fragment in setupFragment; every change in the table's emptiness closes
     * the current load cycle.
     */
    private StockTableFragment.LoadListener tableLoadListener = new StockTableFragment.LoadListener() {
        @Override
        public void onEmptyStateChanged(boolean empty) {
            // This runs for every table refresh, whether or not the load succeeded, so the refresh
            // state is always ended.
            onLoadFailed();
        }
    };

    /**
     * 板块详情页进入
     *
     * @param activity      上下文
     * @param industryCode  板块code
     * @param industryName  板块名字
     * @param industryClass 板块分类
     */
    public static void startIndustryRank(Context activity, String industryCode, String industryName, String industryClass) {
        // Carries no rank type, so initFromIntent finds -1 and derives the rank type from the
        // industry class.
        Intent intent = new Intent(activity, StockRankMoreTableActivity.class);
        intent.putExtra(EXTRA_INDUSTRY_CODE, industryCode);
        intent.putExtra(EXTRA_INDUSTRY_CLASS, industryClass);
        intent.putExtra(EXTRA_INDUSTRY_NAME, industryName);
        activity.startActivity(intent);
    }


    /**
     * 从榜单中进入
     *
     * @param context   上下文
     * @param rankType  rankType
     * @param rankTitle rankTitle
     * @return Intent
     */
    public static Intent createRankIntent(Context context, int rankType, String rankTitle) {
        // Returns the intent for the caller to start. It has no industry extras, so initViews
        // takes the title from the rank title.
        Intent intent = new Intent(context, StockRankMoreTableActivity.class);
        intent.putExtra(EXTRA_RANK_TYPE, rankType);
        intent.putExtra(EXTRA_RANK_TITLE, rankTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_stock_rank_list);

        enableSwipeBackFromEdge();

        // Must run before setupFragment, because the fragment is created with the column keys,
        // titles, fixed indexes and sort that this step computes.
        initFromIntent();
        setupFragment(savedInstanceState);
        initViews();
    }

    private void initFromIntent() {
        // -1 marks an entry without a rank type, which is the industry board path.
        rankType = getIntent().getIntExtra(EXTRA_RANK_TYPE, -1);
        industryCode = getIntent().getStringExtra(EXTRA_INDUSTRY_CODE);
        industryClass = getIntent().getStringExtra(EXTRA_INDUSTRY_CLASS);
        columnTitles = new ArrayList<>();
        columnKeys = new ArrayList<>();

        if (rankType == -1) {
            rankType = PriceFormatter.getRankType(industryClass);
        }

        // Runs before buildColumnTitles because resolveSortField fills columnKeys, and the titles
        // are built from those keys.
        initState();

        buildColumnTitles();
    }

    private void initViews() {
        // Falls back to the industry name when no rank title was passed.
        String title = getIntent().getStringExtra(EXTRA_RANK_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra(EXTRA_INDUSTRY_NAME);
        }
        // The hyphenated prefix is removed first, so the second replace doesn't leave a stray
        // hyphen behind.
        if (title.contains("示例-")) {
            title = title.replace("示例-", "");
        }
        if (title.contains("示例")) {
            title = title.replace("示例", "");
        }

        TextView titleView = findViewById(R.id.action_title);
        titleView.setText(title);

        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_search).setOnClickListener(this);

        // Sets the initial hasMore for this rank type. The load-more switches only follow it once
        // refreshLayout is bound.
        updateRefreshState();
    }

    /**
     * Stays null until bindRefreshLayout runs. Every method that touches it returns early or skips
     * the step while it is null.
     */
    SmartRefreshLayout refreshLayout;

    /**
     * Hides the empty view, takes the fragment's refresh layout and routes pull-to-refresh to
     * resetAndReload and load-more to loadMore. It needs tableFragment and its scrollable table to
     * exist already.
     */
    public void bindRefreshLayout() {
        tableFragment.getScrollableTable().setEmptyViewVisible(false);
        refreshLayout = tableFragment.getScrollableTable().getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
    }

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadMore();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            resetAndReload();
        }
    };

    private void setupFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager already holds the fragment saved under the key.
        // Reusing it avoids adding a second table to the container.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager()
                    .getFragment(savedInstanceState, KET_SAVED_FRAGMENT_INDEX);
            if (fragment instanceof StockTableFragment) {
                tableFragment = (StockTableFragment) fragment;
            }
        }

        if (tableFragment == null) {
            // A new fragment starts with the columns and sort computed by initFromIntent.
            tableFragment = StockTableFragment.newInstance(columnKeys, columnTitles, columnIndexes, sortColumn, sortOrder);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, tableFragment)
                    .commit();
        }
        // The listeners are set in both branches, so a restored fragment is wired to this activity
        // instance.
        tableFragment.setRowClickListener(new StockTableFragment.ItemClickListener() {
            @Override
            public void onItemClick(int index, String id) {
                // Row taps are dropped when ClickUtils.isFastClick(1000L) reports a fast click, so
                // rapid taps don't open several detail screens.
                if (!ClickUtils.isFastClick(1000L)) {
                    onRowClicked(index);
                }
            }
        });
        tableFragment.setHeaderClickListener(new StockTableFragment.ItemClickListener() {
            @Override
            public void onItemClick(int index, String id) {
                onHeaderClicked(index, id);
            }
        });
        tableFragment.setLoadListener(tableLoadListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, KET_SAVED_FRAGMENT_INDEX, tableFragment);
    }

    private void initColumnIndexes() {
        // For hot stock types, buildColumnKeys places increment at index 2, which gives {0, 2}.
        // Every other type gives {0}.
        if (columnKeys.contains("increment")) {
            columnIndexes = new int[2];
            columnIndexes[0] = columnKeys.indexOf("name");
            columnIndexes[1] = columnKeys.indexOf("increment");
        } else {
            columnIndexes = new int[1];
            columnIndexes[0] = columnKeys.indexOf("name");
        }
    }

    /**
     * 港股权限控制 ，下侧添加文字
     */
    private void showRequirementFooter() {
        if (footerShown) {
            return;
        }
        // Adds the footer only for restricted HK lists when the HK Lv2 privilege is off. It runs
        // after each successful response, but footerShown makes it take effect once.
        if (isHkRestricted() && !PrivilegeManager.getInstance().isHkLv2Enabled()) {
            // 仅在港股页第一次加载时显示
            footerShown = true;
            tableFragment.getScrollableTable().setFooter(R.layout.hk_stock_meet_the_requirement_tip);
        }
    }

    /**
     * 港股权限控制
     *
     * @return true:非港通
     */
    public boolean isHkRestricted() {
        // Lists outside the HK market are never restricted.
        if (!Market.HK.toString().equals(market)) {
            return false;
        }
        // Within HK, rank types 92, 93, 95 and 96 are exempt and every other HK rank type counts
        // as restricted.
        return rankType != 92 && rankType != 95 && rankType != 93 && rankType != 96;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, an empty table starts an automatic refresh.
        refreshIfEmpty();
    }

    private void updateRefreshState() {
        // Types sorted locally, plus restricted HK lists without Lv2, get hasMore false, which
        // disables load-more. All others start with it true. loadMore checks hasMore, so this
        // decides whether later pages are ever fetched.
        if (rankType == 1 || rankType == 2 || rankType == 21 || rankType == 22 || rankType == 11 || rankType == 12
                || rankType == 61 || rankType == 105 || rankType == 106 || rankType == 107 || (isHkRestricted() && !PrivilegeManager.getInstance().isHkLv2Enabled())) {
            setActionBarBackground(false);
        } else {
            setActionBarBackground(true);
        }
    }

    private void resetAndReload() {
        refreshing = true;
        page = 1;

        updateRefreshState();

        // Because refreshing is true, loadMore leaves page at 1 and requests the first page again.
        loadMore();
    }

    private void refreshIfEmpty() {
        ensureQuoteList();
        if (quoteList.isEmpty()) {
            // autoRefresh fires onRefresh in the listener, which leads to resetAndReload. It is
            // skipped while the layout isn't bound.
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void ensureQuoteList() {
        // Takes the fragment's list once and reuses it for row clicks and showTable.
        if (quoteList == null) {
            quoteList = tableFragment.getBeanList();
        }
    }

    private void loadMore() {
        // Proceeds only when refreshing or when more pages remain. For example, after a refresh
        // page is 1, and the next load-more with hasMore true raises it to 2 before loadData runs.
        if (hasMore || refreshing) {
            if (!refreshing) {
                page++;
            }
            loadData();
        }
    }

    private void loadData() {
        // Each branch sets fullLoad before its request, because shouldLoadAll reads it when the
        // response arrives. Rank types with no case here, such as 61, start no request.
        switch (rankType) {
            // hot stocks
            case 1:
            case 2:
            case 11:
            case 12:
            case 21:
            case 22:
                fullLoad = true;
                loadHotStocks();
                break;

            // old portfolio
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:

            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:

            case 25:
            case 26:
            case 27:

            case 41:
            case 42:
            case 43:

            case 90:
            case 91:
            case 92:
            case 93:
            case 95:
            case 96:
            case 99:
            case 100:
            case 102:
            case 104:
            case 110:
                fullLoad = false;
                loadOldPortfolio();
                break;
            //加载板块详情
            case 105:
            case 106:
            case 107:
                fullLoad = true;
                loadF10Industry();
                break;
            default:
                break;
        }
    }

    private void loadF10Industry() {
        // Fetches every stock of the board in one request with no page or size, so it doesn't
        // page.
        ApiSession.getHttpClient().fetchIndustryStocks(industryCode, industryClass,
                new HostBoundRequest<ArrayList<F10IndBean>>(this) {

                    @Override
                    public void onResponse(ArrayList<F10IndBean> result) {
                        // A null result is handled like a failure: it ends the refresh without
                        // touching the table.
                        if (result != null) {
                            onF10IndustryLoaded(result);

                            showRequirementFooter();
                        } else {
                            onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.showError(error);
                        onLoadFailed();
                    }
                });
    }

    private void loadOldPortfolio() {
        int size;

        //港股权限控制
        if (rankType == 25 || rankType == 26 || rankType == 27 || rankType == 99 || rankType == 100 || rankType == 91 || rankType == 90) {
            // For these HK-related types, the page size depends on the Lv2 privilege: 50 with it,
            // 20 without. Since onPortfolioLoaded keeps hasMore only for pages of 50 or more rows,
            // a page of 20 ends paging.
            size = PrivilegeManager.getInstance().isHkLv2Enabled() ? 50 : 20;
        } else {
            size = 50;
        }

        // Uses rankGroup, market, sortField, sortOrder and page, so a header sort change followed
        // by resetAndReload takes effect here.
        ApiSession.getHttpClient().fetchRankList(rankGroup, market, null, sortField, sortOrder, page,
                size, new HttpCallback<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> result) {
                        if (result != null) {
                            onPortfolioLoaded(result);

                            showRequirementFooter();
                        } else {
                            onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.showError(error);
                        onLoadFailed();
                    }
                });
    }

    private void loadHotStocks() {
        // The local variable shadows the field and holds the mapped request code. The request is
        // always page 1 with 50 rows, so this path never pages.
        int rankType = mapRankType(this.rankType);
        ApiSession.getHttpClient().fetchHotStocks(rankType, 1, 50,
                new HttpCallback<ArrayList<HotStocksBean.ItemsBean>>() {
                    @Override
                    public void onResponse(ArrayList<HotStocksBean.ItemsBean> result) {
                        if (result != null) {
                            onHotStocksLoaded(result);

                            showRequirementFooter();
                        } else {
                            onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.showError(error);
                        onLoadFailed();
                    }
                });
    }

    /**
     * 板块详情页数据处理
     */
    private void onF10IndustryLoaded(ArrayList<F10IndBean> result) {
        // Symbols keep the server's order and are passed to the fragment, which loads their
        // quotes.
        List<String> symbols = new ArrayList<>(result.size());
        for (F10IndBean item : result) {
            symbols.add(item.symbol);
        }
        // refreshing is still true for a first page, because only onLoadFailed clears it.
        tableFragment.loadStockQuote(symbols, refreshing, shouldLoadAll());
    }

    private void onHotStocksLoaded(ArrayList<HotStocksBean.ItemsBean> result) {
        // hasMore can only drop here, never rise. A full page of 50 keeps it, a shorter page ends
        // paging, and if it is already false it stays false.
        if (hasMore) {
            hasMore = result.size() >= 50;
        }
        tableFragment.loadStockQuoteWithHotStock(extractCodes(result), refreshing, result, shouldLoadAll());
    }

    private void onPortfolioLoaded(ArrayList<OldPortFolio> result) {
        if (hasMore) {
            hasMore = result.size() >= 50;
        }
        tableFragment.loadStockQuoteWithExternalData(extractSymbols(result), refreshing, result,
                shouldLoadAll());
    }

    /**
     * For example, a paged rank list gives false on page 1 and true on page 2, while hot stock and
     * industry lists always give true.
     */
    public boolean shouldLoadAll() {
        return fullLoad || page > 1;
    }

    private List<String> extractSymbols(ArrayList<OldPortFolio> portfolioList) {
        // Null input yields null rather than an empty list.
        if (portfolioList == null) {
            return null;
        }
        List<String> res = new ArrayList<>();
        for (OldPortFolio item : portfolioList) {
            res.add(item.getSymbol());
        }
        return res;
    }

    private List<String> extractCodes(ArrayList<HotStocksBean.ItemsBean> stockList) {
        if (stockList == null) {
            return null;
        }
        List<String> res = new ArrayList<>();
        for (HotStocksBean.ItemsBean item : stockList) {
            res.add(item.getCode());
        }
        return res;
    }

    private void showTable() {
        // Does nothing while the refresh layout is unbound.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setVisibility(View.VISIBLE);
        // The empty view is shown only when the quote list has no rows.
        tableFragment.getScrollableTable().setEmptyViewVisible(quoteList.isEmpty());
    }

    private void onLoadFailed() {
        // Cleared before the null check, so even without a bound layout the next loadMore is gated
        // by hasMore alone.
        refreshing = false;
        if (refreshLayout == null) return;

        refreshLayout.finishRefresh();
        //重置加载更多
        setActionBarBackground(hasMore);
        refreshLayout.finishLoadMore();

        showTable();
    }

    private void setActionBarBackground(boolean showLoad) {
        // Stores the flag as hasMore even when the layout is unbound. Once bound, load-more is
        // enabled exactly when the flag is true and the no-more-data state is set when it is
        // false.
        hasMore = showLoad;
        if (refreshLayout == null) return;
        refreshLayout.setEnableLoadMore(hasMore);
        refreshLayout.setNoMoreData(!hasMore);

    }

    private void onHeaderClicked(int index, String code) {
        // Taps on fixed columns neither sort nor change any state.
        for (int colIndex : columnIndexes) {
            if (colIndex == index) {
                // 不排序不固定列
                return;
            }
        }

        sortColumn = index;
        // The sort field becomes the key of the tapped column, and the code reported by the
        // fragment becomes the new sortOrder.
        sortField = columnKeys.get(index);
        sortOrder = code;

        // Hot stock and industry lists hold all their rows and are re-sorted in place. Other lists
        // reload page 1 so the server applies the new sort.
        if (rankType == 1 || rankType == 2 || rankType == 21 || rankType == 22 || rankType == 11 ||
                rankType == 12 || rankType == 105 || rankType == 106 || rankType == 107) {
            tableFragment.sortList();
            tableFragment.refreshTable();
        } else {
            resetAndReload();
        }
        trackSortEvent(index);
    }

    private void trackSortEvent(int position) {
        TrackEvent event = new TrackEvent(2800, 61);
        String type = getMarketLabel();
        event.addProperty("type", type);
        // Reads the title at the same index as the key, relying on columnTitles being aligned with
        // columnKeys.
        String name = columnTitles.get(position);
        event.addProperty("name", name);
        EventTracker.report(event);
    }

    private String getMarketLabel() {
        // These rank types share one label whatever the market. Other types are labelled by
        // market, and an unknown market gives an empty label.
        if (rankType == 90 || rankType == 91 || rankType == 92 || rankType == 93 || rankType == 95 || rankType == 96 || rankType == 97 ||
                rankType == 98 || rankType == 99 || rankType == 100) {
            return "沪深港通";
        } else if (Market.CN.toString().equals(market)) {
            return "沪深";
        } else if (Market.HK.toString().equals(market)) {
            return "港股";
        } else if (Market.US.toString().equals(market)) {
            return "美股";
        } else {
            return "";
        }

    }

    private void onRowClicked(int position) {
        ensureQuoteList();
        // Converts the whole quote list plus the tapped position into a stock list intent, so the
        // row index must be valid in quoteList.
        Intent intent = StockIntents.buildStockListIntent(this,
                PriceFormatter.toStockList(quoteList), position,
                true);
        // Industry board types take their source page code from the market and industry class. The
        // other types take it from the rank type.
        if (rankType == 105 || rankType == 107 || rankType == 106) {
            intent.putExtra("extra_come_from_type", TrackingCodes.getMarketPageCode(market,industryClass));

        } else {
            intent.putExtra("extra_come_from_type", TrackingCodes.getTabPageCode(rankType));
        }
        startActivity(intent);
        //板块详情跳转
        if (rankType == 61 || rankType == 105 || rankType == 106 || rankType == 107) {
            // Board-related types also report the board type from the industry class together with
            // the tapped row's name and symbol.
            TrackEvent event = new TrackEvent(2800, 33);
            event.addProperty("board_type", PriceFormatter.getBoardType(industryClass));
            event.addProperty("board_name", quoteList.get(position).getName());
            event.addProperty("symbol", quoteList.get(position).getSymbol());
            EventTracker.track(event);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_search:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        Intent intent = new Intent(this, USearchActivity.class);
        // Starts search with a fixed source tag, applies a custom enter transition and reports a
        // tracking event.
        intent.putExtra("extra_from_page", "mtl");
        startActivity(intent);
        overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
        EventTracker.track(new TrackEvent(2800, 23));
    }

    /**
     * The order matters. resolveSortField reads market when it builds the column keys, and
     * initColumnIndexes needs those keys.
     */
    private void initState() {
        resolveMarket();
        resolveSortField();
        resolveSortOrder();
        initColumnIndexes();
        resolveRankGroup();
    }

    private void resolveMarket() {
        // Types not listed, including hot stock types 1 and 2, industry type 105 and any unknown
        // value, default to the CN market.
        switch (rankType) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 107:
            case 110:
                market = Market.US.toString();
                break;
            case 21:
            case 22:
            case 25:
            case 26:
            case 27:
            case 90:
            case 91:
            case 92:
            case 93:
            case 95:
            case 96:
            case 99:
            case 100:
            case 106:
                market = Market.HK.toString();
                break;
            default:
                market = Market.CN.toString();
                break;
        }
    }

    private void resolveRankGroup() {
        // Only fetchRankList uses rankGroup, so the types that load through loadHotStocks or
        // loadF10Industry are left with an empty group.
        switch (rankType) {
            case 3:
                rankGroup = "sh_sz";
                break;
            case 4:
                rankGroup = "sh_sz";
                break;
            case 5:
                rankGroup = "sh_sz";
                break;
            case 6:
                rankGroup = "sh_sz";
                break;
            case 7:
                rankGroup = "sh_sz";
                break;
            case 10:
                rankGroup = "dj";
                break;
            case 13:
                rankGroup = "us_china";
                break;
            case 14:
                rankGroup = "us_china";
                break;
            case 15:
                rankGroup = "us_star";
                break;
            case 16:
                rankGroup = "us_star";
                break;
            case 18:
                rankGroup = "us";
                break;
            case 19:
                rankGroup = "us";
                break;
            case 25:
                rankGroup = "hk";
                break;
            case 26:
                rankGroup = "mb";
                break;
            case 27:
                rankGroup = "hgem";
                break;
            case 41:
                rankGroup = "convert";
                break;
            case 42:
                rankGroup = "national";
                break;
            case 43:
                rankGroup = "corp";
                break;
            case 44:
                rankGroup = "repurchase";
                break;
            case 81:
                rankGroup = "xsbin";
                break;
            case 82:
                rankGroup = "xsbin";
                break;
            case 83:
                rankGroup = "xsbno";
                break;
            case 84:
                rankGroup = "xsbno";
                break;
            case 90:
                rankGroup = "ggt";
                break;
            case 91:
                rankGroup = "ggt";
                break;
            case 92:
                rankGroup = "hgt";
                break;
            case 93:
                rankGroup = "hgt";
                break;
            case 95:
                rankGroup = "sgt";
                break;
            case 96:
                rankGroup = "sgt";
                break;
            case 99:
                rankGroup = "ggth";
                break;
            case 100:
                rankGroup = "ggts";
                break;
            case 102:
                rankGroup = "sh_sz";
                break;
            case 104:
                rankGroup = "sh_sz";
                break;
            case 110:
                rankGroup = "us";
                break;
            default:
                rankGroup = "";
                break;
        }
    }

    private void resolveSortField() {
        // Every type not listed here also gets percent. After choosing the field, the column keys
        // are built from it.
        switch (rankType) {
            case 3:
                sortField = "percent";
                break;
            case 4:
                sortField = "percent";
                break;
            case 5:
                sortField = "amount";
                break;
            case 6:
                sortField = "turnover_rate";
                break;
            case 7:
                sortField = "amplitude";
                break;
            case 10:
                sortField = "percent";
                break;
            case 13:
                sortField = "percent";
                break;
            case 14:
                sortField = "percent";
                break;
            case 15:
                sortField = "percent";
                break;
            case 16:
                sortField = "percent";
                break;
            case 18:
                sortField = "percent";
                break;
            case 19:
                sortField = "percent";
                break;
            case 25:
                sortField = "percent";
                break;
            case 26:
                sortField = "percent";
                break;
            case 27:
                sortField = "percent";
                break;
            case 41:
                sortField = "percent";
                break;
            case 42:
                sortField = "percent";
                break;
            case 43:
                sortField = "percent";
                break;
            case 44:
                sortField = "current";
                break;
            case 81:
                sortField = "percent";
                break;
            case 82:
                sortField = "percent";
                break;
            case 83:
                sortField = "percent";
                break;
            case 84:
                sortField = "percent";
                break;
            case 90:
                sortField = "percent";
                break;
            case 91:
                sortField = "percent";
                break;
            case 92:
                sortField = "percent";
                break;
            case 93:
                sortField = "percent";
                break;
            case 95:
                sortField = "percent";
                break;
            case 96:
                sortField = "percent";
                break;
            case 99:
                sortField = "percent";
                break;
            case 100:
                sortField = "percent";
                break;
            case 102:
                sortField = "volume_ratio";
                break;
            case 104:
                sortField = "percent5m";
                break;

            //板块详情页使用
            case 105:
                sortField = "percent";
                break;
            case 106:
                sortField = "percent";
                break;
            case 107:
                sortField = "percent";
                break;
            case 110:
                sortField = "percent";
                break;
            default:
                sortField = "percent";
                break;
        }
        // Because initFromIntent creates a fresh list, the keys are built exactly once.
        if (columnKeys.isEmpty()) {
            buildColumnKeys();
        }
    }

    private void buildColumnKeys() {
        // Base order: name 0, current 1, percent 2, volume 3, amount 4, turnover_rate 5, amplitude
        // 6, volume_ratio 7, pe_ttm 8, pb 9, market_capital 10.
        columnKeys.add("name");
        columnKeys.add("current");
        columnKeys.add("percent");
        columnKeys.add("volume");
        columnKeys.add("amount");
        columnKeys.add("turnover_rate");
        columnKeys.add("amplitude");
        columnKeys.add("volume_ratio");
        columnKeys.add("pe_ttm");
        columnKeys.add("pb");
        columnKeys.add("market_capital");
        // Inserts percent5m just before turnover_rate. For type 6 it lands at index 5 and pushes
        // turnover_rate to 6.
        if (rankType == 3 || rankType == 4 || rankType == 5 || rankType == 104 || rankType == 6 || rankType == 7 || rankType == 102) {
            columnKeys.add(columnKeys.indexOf("turnover_rate"),
                    "percent5m");
        }
        //沪深及沪股通/深股通增加流通市值
        if (Market.CN.toString().equals(market) || rankType == 92 || rankType == 95 || rankType == 93 || rankType == 96) {
            columnKeys.add(columnKeys.indexOf("market_capital"),
                    "float_market_capital");
        }
        // Hot stock types get name, percent, increment at the front. For type 1 (CN) this gives
        // name, percent, increment, current, volume and so on, with sortColumn at 2.
        if (rankType == 1 || rankType == 2 ||
                rankType == 21 || rankType == 22 ||
                rankType == 11 || rankType == 12) {
            if (columnKeys.contains("percent")) {
                columnKeys.remove("percent");
            }
            columnKeys.add(1, "percent");
            columnKeys.add(2, "increment");
            sortColumn = columnKeys.indexOf("increment");
        } else {
            // Moves the sort field to index 2. For type 6 (CN), turnover_rate leaves index 6 and
            // the order becomes name, current, turnover_rate, percent, volume, amount, percent5m,
            // amplitude, and so on.
            if (columnKeys.contains(sortField)) {
                columnKeys.remove(sortField);
            }
            columnKeys.add(2, sortField);
        }
    }

    private void buildColumnTitles() {
        // Every key buildColumnKeys or a sort field can produce has a case, so each key adds
        // exactly one title and the two lists stay index-aligned.
        for (String key : columnKeys) {
            switch (key) {
                case "name":
                    columnTitles.add("名称");
                    break;
                case "increment":
                    columnTitles.add("趋势");
                    break;
                case "current":
                    columnTitles.add("最新价");
                    break;
                case "percent":
                    columnTitles.add("涨跌幅");
                    break;
                case "volume":
                    columnTitles.add("成交量");
                    break;
                case "amount":
                    columnTitles.add("成交额");
                    break;
                case "percent5m":
                    columnTitles.add("涨速");
                    break;
                case "volume_ratio":
                    columnTitles.add("量比");
                    break;
                case "turnover_rate":
                    columnTitles.add("换手率");
                    break;
                case "amplitude":
                    columnTitles.add("振幅");
                    break;
                case "market_capital":
                    columnTitles.add("总市值");
                    break;
                case "float_market_capital":
                    columnTitles.add("流通市值");
                    break;
                case "pe_ttm":
                    columnTitles.add("市盈率(TTM)");
                    break;
                case "pb":
                    columnTitles.add("市净率");
                    break;
                default:
                    break;
            }
        }
    }

    private void resolveSortOrder() {
        // Types in neither list, such as the hot stock types, leave sortOrder as it was, which is
        // null on first use.
        if (rankType == 4 || rankType == 19 ||
                rankType == 14 || rankType == 16 ||
                rankType == 91 || rankType == 93 || rankType == 96 ||
                rankType == 98 || rankType == 82 ||
                rankType == 84 || rankType == 180) {
            sortOrder = "asc";
        } else if (rankType == 3 || rankType == 104
                || rankType == 5
                || rankType == 6
                || rankType == 102
                || rankType == 7
                || rankType == 110
                || rankType == 18
                || rankType == 13
                || rankType == 15
                || rankType == 25
                || rankType == 26
                || rankType == 27
                || rankType == 99
                || rankType == 100
                || rankType == 90
                || rankType == 92
                || rankType == 95
                || rankType == 97
                || rankType == 44
                || rankType == 41
                || rankType == 42
                || rankType == 43
                || rankType == 81
                || rankType == 83
                || rankType == 105
                || rankType == 106
                || rankType == 107) {
            sortOrder = "desc";
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode forces the night style. Otherwise the base activity applies its theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
    /**
     * Maps the six hot stock rank types to the codes fetchHotStocks expects; for example 12
     * becomes 21. Any other value becomes 11.
     */
    private int mapRankType(int rankType) {
        switch (rankType) {
            case 1:
                return 12;
            case 2:
                return 22;
            case 11:
                return 11;
            case 12:
                return 21;
            case 21:
                return 13;
            case 22:
                return 23;
            default:
                return 11;
        }
    }
}
