/*
 * Shows the stocks that a screener strategy returns in a horizontally scrolling table, with
 * paging, column sorting, multi-select and adding the selected stocks to the user's portfolio
 * groups. The strategy arrives as intent extras written by the two static start methods: the
 * option list, category, id, encoded data and name. onCreate reads them, builds headerOptions in
 * initViews, and only then loads the first page. buildRequest turns the options and the current
 * sort into query parameters for both refreshData and loadMoreData. Their rows collect in
 * stockList, which TableAdapter and StockViewHolder render. In selection mode, symbols collect in
 * selectedSymbols and pass through pickPortfolioAndAdd to addSymbolsToPortfolio, which clears the
 * selection on success.
 */
package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.MaxLengthInputFilter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.InputSettingDialog;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.PortfolioSelectAdapter;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ScreenerBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData;
import com.sollenex.android.stock.stockselector.bean.StockQueryParams;
import com.sollenex.android.stock.stockselector.cache.StrategyCacheUtils;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Activity that owns every piece of screen state: the loaded rows, the table columns, the sort
 * state and the selection. All callbacks read and write these fields directly, so they are
 * expected to run on the main thread.
 */
public class StockSelectorResultActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView iv_back;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_add)
    TextView tv_add;

    @BindView(R.id.tv_save)
    TextView tv_save;

    @BindView(R.id.tv_cancel)
    TextView tv_cancel;

    @BindView(R.id.tv_add_to)
    TextView tv_add_to;

    @BindView(R.id.tv_num)
    TextView tv_num;

    @BindView(R.id.ll_menu)
    LinearLayout ll_menu;

    @BindView(R.id.ll_menu_adding)
    LinearLayout ll_menu_adding;

    @BindView(R.id.scroll_table)
    RefreshableScrollTable scrollTable;

    @BindView(R.id.rl_empty)
    RelativeLayout rl_empty;

    @BindView(R.id.tv_select_all)
    TextView tv_select_all;

    /**
     * Tracks the select-all toggle. It is cleared by resetSelection, and loadMoreData reads it so
     * that rows from new pages are also selected while it is set.
     */
    private boolean allSelected;

    /**
     * Read from the "categoty" extra. It is sent as the request keyword and stored when the
     * strategy is saved, and StockViewHolder uses it to pick the symbol tag icon.
     */
    String category = "";
    public String strategyId = ""; //策略 id
    /**
     * Filter options from the intent. It may be null if the extra is missing, which initViews and
     * buildRequest check for but saveStrategy does not.
     */
    List<CreateStrategyData.StrateGyData.ListBean.OptionsBean> options = new ArrayList<>();
    String base64Data = ""; //编码后的策略条件字符串
    String name = ""; //策略名称

    /**
     * Rows from every page loaded so far, in server order. Row indexes in the table and in the row
     * click listener index straight into this list.
     */
    ArrayList<JsonObject> stockList = new ArrayList<>();
    /**
     * Table columns after the fixed stock column: two fixed entries first, then the strategy
     * options with duplicate keys removed. Table column c maps to headerOptions.get(c - 1).
     */
    ArrayList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> headerOptions = new ArrayList<>();

    /**
     * While true, rows show check marks and a row tap toggles that row's symbol instead of opening
     * the stock page.
     */
    boolean selectMode = false;
    /**
     * Selected symbols, without duplicates. contains is checked before each add. A list lookup is
     * linear, which is fine for a few pages of rows.
     */
    ArrayList<String> selectedSymbols = new ArrayList<>();

    TableAdapter tableAdapter;
    private boolean fromList = false;
    /**
     * Index into headerOptions, not a table column. The table column is sortColumn + 1, so the
     * default 1 refers to the second fixed header entry.
     */
    private int sortColumn = 1; // 下标是 0-based。
    /**
     * Cycled by nextSortOrder. Zero leaves sorting out of the request altogether.
     */
    private int sortOrder = -1; // -1 降序，0 不排序，1 升序。

    /**
     * Starts the result screen for a strategy that has just been built. The bundle keys here,
     * including the "categoty" spelling, must match the keys onCreate reads. mData is passed as a
     * LinkedList so that it can go in as a Serializable.
     */
    public static void start(Context context, String value, String strateg_id, String name, LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> mData, String mbase64Data) {
        Intent starter = new Intent(context, StockSelectorResultActivity.class);
        Bundle b = new Bundle();
        b.putString("categoty", value);
        b.putString("strateg_id", strateg_id);
        b.putString("base64_data", mbase64Data);
        b.putString("name", name);//策略名字
        b.putSerializable("StrateGyData", mData);
        starter.putExtras(b);
        context.startActivity(starter);
    }

    /**
     * Starts the result screen for a saved strategy. The option list is rebuilt from the base64
     * cache against the current market template, and "isfromlist" is set so that the save button
     * stays hidden.
     */
    public static void startFromCache(Context context, String value, String strateg_id, String base64Data, String name) {
        try {
            Intent starter = new Intent(context, StockSelectorResultActivity.class);
            Bundle b = new Bundle();
            b.putString("categoty", value);
            b.putString("strateg_id", strateg_id);
            b.putString("base64_data", base64Data);
            b.putString("name", name);//策略名字
            b.putBoolean("isfromlist", true);
            CreateStrategyData.StrateGyData strateGyData;
            // Picks one market's template from readStrategyData according to value, falling back
            // to the cn data. The cached option values are then laid over that template.
            if ("".equalsIgnoreCase(value)) {
                strateGyData = CreatStrategyActivity.readStrategyData().getHk();
            } else if ("".equalsIgnoreCase(value)) {
                strateGyData = CreatStrategyActivity.readStrategyData().getUs();
            } else {
                strateGyData = CreatStrategyActivity.readStrategyData().getCn();
            }
            //解码
            CacheStrategyData mDataBean = StrategyCacheUtils.decodeFromBase64Json(base64Data, CacheStrategyData.class);
            LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> mData = new LinkedList<>();
            // Fills mData from the template and the decoded cache, so the activity gets the same
            // kind of option list that start passes in.
            StrategyCacheUtils.applyCachedOptions(mData, strateGyData, mDataBean);

            b.putSerializable("StrateGyData", mData);
            starter.putExtras(b);
            context.startActivity(starter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_selector_result);
        getSupportActionBar().hide();
        enableSwipeBackFromEdge();
        // Views must be bound before any of the code below touches them.
        ButterKnife.bind(this);
        // The unchecked cast relies on the extra having been written as a list of OptionsBean by
        // one of the start methods.
        options = (List<CreateStrategyData.StrateGyData.ListBean.OptionsBean>) getIntent().getSerializableExtra("StrateGyData");
        category = getIntent().getStringExtra("categoty");
        strategyId = getIntent().getStringExtra("strateg_id");
        base64Data = getIntent().getStringExtra("base64_data");
        name = getIntent().getStringExtra("name");
        fromList = getIntent().getBooleanExtra("isfromlist", false);

        if (TextUtils.isEmpty(name)) {
            tv_title.setText("");
        } else {
            tv_title.setText(name);
        }
        // initViews must run before loadData. buildRequest reads headerOptions.get(sortColumn),
        // and that list is empty until initViews fills it.
        initViews();
        loadData();
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Wires every click and refresh listener, builds headerOptions and the table adapter, and adds
     * the row divider.
     */
    private void initViews() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Enters selection mode with an empty selection. Pull-to-refresh is turned off so that a
        // refresh cannot replace stockList while symbols are being picked; resetSelection turns it
        // back on.
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSymbols.clear();
                selectMode = true;
                tv_cancel.setVisibility(View.VISIBLE);
                scrollTable.notifyDataChanged();
                ll_menu_adding.setVisibility(View.VISIBLE);
                ll_menu.setVisibility(View.GONE);
                scrollTable.getSmartRefreshLayout().setEnableRefresh(false);
                updateAddToButton();

                EventTracker.track(new TrackEvent(2800, 55));
            }
        });

        // Strategies opened from the saved list hide the save button.
        tv_save.setVisibility(fromList ? View.GONE : View.VISIBLE);
        // A strategy that already has a name is saved straight away and stays on this screen.
        // Without a name, the name dialog is shown first.
        tv_save.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (!TextUtils.isEmpty(name)) {
                    saveStrategy(name, false);
                } else {
                    showSaveDialog();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelection();
            }
        });

        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the toggle and then applies it. selectAll and deselectAll do nothing
                // unless selection mode is on.
                allSelected = !allSelected;
                tv_select_all.setText(allSelected ? "" : "");
                if (allSelected) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });

        // Copies the selection into an array and passes portfolio category 1 to the group picker.
        // The debounced listener stops a quick double tap from opening two pickers.
        tv_add_to.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                String[] symbolArray = new String[selectedSymbols.size()];
                selectedSymbols.toArray(symbolArray);
                pickPortfolioAndAdd(StockSelectorResultActivity.this, 1, symbolArray);
            }
        });

        // Pull-down reloads from page one, and pull-up appends the next page.
        scrollTable.getSmartRefreshLayout().setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadMoreData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                refreshData();
            }
        });

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout.LayoutParams) ll.getLayoutParams()).setMargins(0, 0, 0, (int) DensityUtil.dpToPx(50.0F));
        // 固定的前两列，其余筛选条件去重后追加在后面
        CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBean1 = new CreateStrategyData.StrateGyData.ListBean.OptionsBean();
        // First fixed column. Its key is "current", taken from the text before "=".
        optionsBean1.setTitle("");
        optionsBean1.setRequestString("current=0");
        headerOptions.add(optionsBean1);

        // Second fixed column. sortColumn points here by default, so the first request is sorted
        // on this entry's key.
        CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBean = new CreateStrategyData.StrateGyData.ListBean.OptionsBean();
        optionsBean.setTitle("");
        optionsBean.setRequestString("");
        headerOptions.add(optionsBean);

        // Adds each strategy option unless its key, the part before "=", is already a column. With
        // options "pe=0_20" and "pe=20_50", only the first pe column is kept. A strategy option
        // that repeats a fixed column's key never gets a column of its own.
        if (options != null) {
            entry: for (CreateStrategyData.StrateGyData.ListBean.OptionsBean newOptions : options) {
                for (CreateStrategyData.StrateGyData.ListBean.OptionsBean originOptions : headerOptions) {
                    if (extractKey(originOptions.getRequestString()).equals(extractKey(newOptions.getRequestString()))) {
                        // Skips this option and moves on to the next one in the outer loop.
                        continue entry;
                    }
                }
                headerOptions.add(newOptions);
            }
        }

        tableAdapter = new TableAdapter();
        scrollTable.setTableAdapter(tableAdapter);
        // Sorts only on header taps in the data columns: column 0 is the stock column. Tapping the
        // sorted column again cycles its order, and tapping another column sorts it descending
        // first. Both reload from page one.
        scrollTable.setHeaderClickListener(new ScrollableTable.OnHeaderClickListener() {
            @Override
            public void onClick(int col, View header) {
                if (col >= 1) {
                    if (isSortable(extractKey(headerOptions.get(col - 1).getRequestString()))) {
                        if (col - 1 == sortColumn) {
                            sortOrder = nextSortOrder(sortOrder);
                        } else {
                            sortColumn = col - 1;
                            sortOrder = -1;
                        }
                        refreshData();
                    }
                }
            }
        });
        // In selection mode, a tap toggles the row's symbol. Otherwise every loaded row becomes a
        // Stock list and the stock page opens at the tapped row. Rows without a symbol are
        // ignored.
        scrollTable.setRowClickListener(new ScrollableTable.OnRowClickListener() { //响应用户点击事件,点击点亮
            @Override
            public void onClick(int row) {
                String symbol = JsonParser2.getStringOrNull(stockList.get(row), "symbol");
                if (symbol == null) {
                    return;
                }

                if (selectMode) {
                    if (selectedSymbols.contains(symbol)) {
                        selectedSymbols.remove(symbol);
                    } else {
                        selectedSymbols.add(symbol);
                    }
                    scrollTable.notifyDataChanged();
                    updateAddToButton();
                } else {
                    // If the same symbol appears more than once, the index of its last row is
                    // used, because the loop keeps going after a match.
                    int selectIndex = 0;
                    List<Stock> mStocks = new ArrayList<>();
                    for (int i = 0; i < stockList.size(); i++) {
                        String tempSymbol = JsonParser2.getString(stockList.get(i), "symbol", "");
                        mStocks.add((new Stock(tempSymbol)));
                        if (tempSymbol.equals(symbol)) {
                            selectIndex = i;
                        }
                    }
                    // Opens at selectIndex, so the stock page can move through all loaded rows in
                    // table order.
                    Intent intent = StockIntents.createStockListIntent(StockSelectorResultActivity.this, mStocks, selectIndex);
                    intent.putExtra("extra_come_from_type", 312);
                    StockSelectorResultActivity.this.startActivity(intent);
                    TrackEvent event = new TrackEvent(2800, 54);
                    event.put("symbol", symbol);
                    EventTracker.track(event);

                }
            }
        });

        // 分隔线
        setupDivider();
    }

    /**
     * Draws a 1-pixel line in the theme's toolbar line colour under each row, inset 48 pixels from
     * the left edge.
     */
    private void setupDivider() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(DensityUtil.getThemeColor(R.attr.attr_toolbar_line_color, this));
        InsetDrawable insetDrawable = new InsetDrawable(shapeDrawable, 48, 0, 0, 0);
        DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decor.setDrawable(insetDrawable);
        scrollTable.addItemDecoration(decor);
    }

    /**
     * Returns the text before the first "=". "current=0" gives "current", and a string with no "="
     * is returned whole. A null argument throws.
     */
    private String extractKey(String requestString) {
        String[] kv = requestString.split("=");
        return kv[0];
    }

    /**
     * Leaves selection mode and restores the normal menu and pull-to-refresh.
     * addSymbolsToPortfolio also calls this after a successful add.
     */
    private void resetSelection() {
        selectedSymbols.clear();
        selectMode = false;
        tv_cancel.setVisibility(View.GONE);
        scrollTable.notifyDataChanged();
        ll_menu_adding.setVisibility(View.GONE);
        ll_menu.setVisibility(View.VISIBLE);
        allSelected = false;
        scrollTable.getSmartRefreshLayout().setEnableRefresh(true);
        updateAddToButton();
    }

    private void loadData() {
        refreshData();
    }

    /**
     * Requests page 1 with the current filters and sort. On success it replaces stockList and
     * resets pageIndex.
     */
    private void refreshData() {
        StockQueryParams requestData = buildRequest();
        requestData.page = "1";

        ApiSession.getHttpClient().fetchScreenerResult(requestData, false, new HttpCallback<ScreenerBean>() {
            @Override
            public void onSuccess(ScreenerBean screenerBean) {
                // The old rows are cleared only once the response arrives, so a failed refresh
                // leaves the table as it was.
                stockList.clear();
                stockList.addAll(screenerBean.getList());
                scrollTable.notifyDataChanged();
                pageIndex = 1;

                showCount(screenerBean.getCount());

                scrollTable.getSmartRefreshLayout().finishRefresh();
                // Load-more is turned back on here in case an earlier short page turned it off. It
                // is then turned off again if this page has fewer than 60 rows, which is treated
                // as the last page.
                scrollTable.getSmartRefreshLayout().setEnableLoadMore(true);
                if (screenerBean.getList().size() < 60) {
                    scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);
                }

            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger2.debug("screen.json", e.toString());

                // On failure, the count shows the rows already loaded, and the empty view appears
                // only if there are none.
                scrollTable.getSmartRefreshLayout().finishRefresh();
                showCount(stockList.size());
            }
        });
    }

    /**
     * Last page loaded successfully. loadMoreData asks for the page after it.
     */
    int pageIndex = 1;

    /**
     * Requests page pageIndex + 1 and appends the rows. pageIndex rises only on success, so a
     * failed load is retried with the same page number next time.
     */
    private void loadMoreData() {
        StockQueryParams requestData = buildRequest();
        requestData.page = "" + (pageIndex + 1);

        ApiSession.getHttpClient().fetchScreenerResult(requestData, false, new HttpCallback<ScreenerBean>() {
            @Override
            public void onSuccess(ScreenerBean screenerBean) {
                stockList.addAll(screenerBean.getList());
                scrollTable.notifyDataChanged();
                pageIndex++;

                // The count comes from the server's total, not from the number of rows loaded so
                // far.
                showCount(screenerBean.getCount());

                scrollTable.getSmartRefreshLayout().finishLoadMore();
                // If select-all is on, the selection is rebuilt so that it includes the rows just
                // appended.
                if (allSelected) {
                    selectAll();
                }
                if (screenerBean.getList().size() < 60) {
                    scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger2.debug("screen.json", e.toString());
                scrollTable.getSmartRefreshLayout().finishLoadMore();
                showCount(stockList.size());
            }
        });
    }

    /**
     * Fills the count text from an HTML-formatted resource. A count of zero shows the empty view
     * and hides the add button.
     */
    private void showCount(int count) {
        tv_num.setText(Html.fromHtml(String.format(getResources().getString(R.string.stock_selector_result_num_text), count)));

        rl_empty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        tv_add.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a fresh query each time from category, the options and the sort state, so refresh and
     * load-more always send the same filters.
     */
    private StockQueryParams buildRequest() {
        StockQueryParams result = new StockQueryParams();
        result.setKeyword(category);
        if (options != null && options.size() > 0) {
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean bean : options) {
                String requestString = bean.getRequestString();
                // Each "key=value" option becomes an extra parameter. A later option with the same
                // key overwrites an earlier one. Options whose request string is empty or has no
                // "=" are left out.
                if (!TextUtils.isEmpty(requestString) && requestString.contains("=")) { //按等号分割成键值对
                    String[] kv = requestString.split("=");
                    result.getExtraParams().put(kv[0], kv[1]);
                }
            }
        }
        // With sortOrder 0, neither sort field nor sort order is set. Otherwise a positive order
        // sends the ascending value, a negative one sends "desc", and the field is the key of
        // headerOptions at sortColumn.
        if (sortOrder != 0) {
            result.sortOrder = sortOrder > 0 ? "" : "desc";
            result.sortField = extractKey(headerOptions.get(sortColumn).getRequestString());
        }
        return result;
    }

    /**
     * Adapts stockList and headerOptions to the scrollable table. Column 0, the fixed column,
     * holds the stock name and symbol; each later column shows one field from the row JSON.
     */
    public class TableAdapter extends ScrollableTableAdapter {

        /**
         * Cell view types. The fixed column uses headType and the data columns use normalType;
         * both the header and body factories switch on them.
         */
        private final int headType = 1;
        private final int normalType = 0;
        int firstColumnWidth; //个股 的宽度
        int columnWidth; //其他列的宽度

        /**
         * Widths scale with the screen against a 375-unit design width. On a 1080-pixel screen,
         * the stock column is 1080 / 375 × 175 = 504 pixels and each other column is 1080 / 375 ×
         * 100 = 288 pixels.
         */
        public TableAdapter() {
            firstColumnWidth = (int) (DensityUtil.getScreenWidth(getApplicationContext()) / 375.0 * 175.0); //个股 的宽度
            columnWidth = (int) (DensityUtil.getScreenWidth(getApplicationContext()) / 375.0 * 100.0); //其他列的宽度
        }


        @Override
        public int getRowCount() {
            return stockList.size();
        }

        @Override
        public int getColumnCount() {
            // One column per header option, plus the fixed stock column.
            return headerOptions.size() + 1;
        }

        @Override
        public int getColumnWidth(int row, int col) {
            if (col == 0) {
                return firstColumnWidth;
            }
            return columnWidth;
        }

        @Override
        public int getCellType(int row, int col) {
            if (col == getFixedColumnIndex()) {
                return headType;
            }
            return normalType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            if (viewType == normalType) {
                return new ScrollableTableHeader.HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stock_selector_result_head_item, parent, false));
            } else {
                return new ScrollableTableHeader.HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_selector_result_head_head, parent, false));
            }
        }

        /**
         * Data headers show the option title with its sort arrow. The fixed header shows only a
         * placeholder check view in selection mode, INVISIBLE rather than GONE, so its width lines
         * up with the row check marks.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int column) {
            switch (getCellType(0, column)) {
                case normalType: {
                    CreateStrategyData.StrateGyData.ListBean.OptionsBean mCol = headerOptions.get(column - 1);
                    String requestString = mCol.getTitle();
                    // If the title is empty, the label comes from the option's selected
                    // first-level sub-option. Any lookup failure is swallowed and the title is
                    // kept.
                    try {
                        if(requestString.equals("")){
                            requestString = mCol.getSubOptionsLevel1().get(mCol.getPickerSelectedRow1()).childItem;
                        }
                    } catch (Exception ignored) {
                    }
                    ((TextView) viewHolder.itemView.findViewById(R.id.tv_item)).setText(requestString);
                    updateSortArrow(((TextView) viewHolder.itemView.findViewById(R.id.tv_item)), mCol, column);
                }
                break;
                case headType: {
                    viewHolder.itemView.findViewById(R.id.head_check_view).setVisibility(selectMode ? View.INVISIBLE : View.GONE);
                }
                break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == normalType) {
                return new ScrollableTableHeader.HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stock_selector_result_scroll, parent, false));
            } else {
                return new StockViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stock_selector_result, parent, false));
            }
        }

        /**
         * Fixed cells bind the name, symbol and check mark. A data cell reads the column's key
         * from the row, formats it through StrategyHelper and colours it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int row, int col) {
            JsonObject item = stockList.get(row);
            switch (getCellType(row, col)) {
                case headType: {
                    ((StockViewHolder) viewHolder).bindRow(item);
                }
                break;
                case normalType: {
                    // The column key is the text before "=" in the option's request string, and it
                    // is also the field name in the row JSON.
                    String key = headerOptions.get(col - 1).getRequestString();
                    key = extractKey(key);
                    String resultStr = JsonParser2.getString(item, key, "");
                    AutoAdjustSizeTextView resultView = (AutoAdjustSizeTextView) viewHolder.itemView;
                    resultView.setText(StrategyHelper.formatValue(item, key, resultStr));
                    // A double read from the row, zero if absent, is passed with the key and raw
                    // value so that StrategyHelper.applyChangeColor can choose the text colour.
                    double currentPrice = JsonParser2.getDoubleOrZero(item, "");
                    StrategyHelper.applyChangeColor(resultView, key, resultStr, currentPrice);
                }
                break;
            }
        }
    }

    /**
     * Holds the fixed-column views for one row. The views are looked up once here, not bound by
     * ButterKnife.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameView;
        TextView symbolView;
        ImageView checkView;
        /**
         * Shadows RecyclerView.ViewHolder's own itemView field with a reference to the same view.
         */
        View itemView;

        public StockViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkView = (ImageView) itemView.findViewById(R.id.item_check_view);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_1);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            symbolView = (TextView) itemView.findViewById(R.id.tv_symbol);
        }

        /**
         * Holders are recycled, so each bind sets the check view's visibility, image and tag
         * drawable explicitly instead of relying on an earlier state.
         */
        public void bindRow(JsonObject item) {
            if (selectMode) {
                checkView.setVisibility(View.VISIBLE);
                // Rows without a symbol keep whatever check image the recycled holder last had.
                if (item.get("symbol") != null) {
                    String symbol = JsonParser2.getStringOrNull(item, "symbol");
                    //判断是否被选中
                    if (selectedSymbols.contains(symbol)) {
                        checkView.setImageResource(R.drawable.check_blue);
                    } else {
                        checkView.setImageResource(R.drawable.radio_button_unselect_night);
                    }
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
            nameView.setText(JsonParser2.getString(item, "name", ""));
            symbolView.setText(JsonParser2.getString(item, "symbol", ""));
            // Chooses the symbol's market tag icon from category. Any other category clears the
            // drawable.
            if ("".equals(category)) {
                symbolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if ("".equals(category)) {
                symbolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                symbolView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Columns that cannot be sorted get no arrow, since 0 clears the drawable. Sortable ones show
     * a neutral arrow unless they are the sorted column with order -1 or 1.
     */
    private void updateSortArrow(TextView tvHead, CreateStrategyData.StrateGyData.ListBean.OptionsBean column, int col) {
        int id = 0;
        if (isSortable(extractKey(column.getRequestString()))) {
            id = R.drawable.arrow_no_sort_new;
            if ((col - 1) == sortColumn) {
                if (sortOrder == -1) {
                    id = R.drawable.arrow_down_sort_new;
                } else if (sortOrder == 1) {
                    id = R.drawable.arrow_up_sort_new;
                }
            }
        }
        tvHead.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
    }

    /**
     * Fields listed here, "exchange" among them, do not respond to header taps and show no arrow.
     */
    private boolean isSortable(String field) {
        return !"exchange".equals(field) &&
                !"".equals(field) &&
                !"".equals(field) &&
                !"".equals(field) &&
                !"".equals(field) &&
                !"".equals(field) &&
                !"".equals(field);
    }

    /**
     * Sends the name, category, optional id, each option and the encoded data as one flat map.
     * Each option is stored under its key, with its whole request string as the value.
     */
    private void saveStrategy(String name, final boolean startList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("", name);
        params.put("category", category);
        if (!TextUtils.isEmpty(strategyId)) {
            params.put("", strategyId);
        }
        // Options that share a key collapse to the last one, because the map keeps one value per
        // key.
        for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : options) {
            params.put(extractKey(option.getRequestString()), option.getRequestString());
        }
        params.put("", base64Data);
        ApiSession.getHttpClient().saveScreenerStrategy(params, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // Success is shown only when the response's "data" is true. Only then, and only
                // when startList is set, does the strategy list open.
                if (JsonParser2.getBoolean(result, "data", false)) {
                    ToastUtil.show("");
                    if (startList) {
                        StockSelectorListActivity.start(StockSelectorResultActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger2.debug("screener/fav.json", e.toString());
            }
        });
    }

    /**
     * The first listener only records an analytics event. The second saves under the entered name,
     * opens the strategy list afterwards, and also records an event.
     */
    private void showSaveDialog() {
        StrategyHelper.showNameInputDialog(StockSelectorResultActivity.this, "", new StrategyHelper.StrategyNameListener() {
            @Override
            public void onResult(String text) {
                TrackEvent event = new TrackEvent(2800, 57);
                event.put("alert", "");
                EventTracker.track(event);
            }
        }, new StrategyHelper.StrategyNameListener() {
            @Override
            public void onResult(String text) {
                saveStrategy(text, true);
                TrackEvent event = new TrackEvent(2800, 57);
                event.put("alert", "");
                EventTracker.track(event);
            }
        });
    }

    /**
     * Rebuilds the selection from every loaded row with a symbol, skipping duplicates. It does
     * nothing outside selection mode.
     */
    private void selectAll() {
        if (!selectMode) {
            return;
        }

        selectedSymbols.clear();
        for (JsonObject stock : stockList) {
            final String symbol = JsonParser2.getStringOrNull(stock, "symbol");
            if (symbol != null && !selectedSymbols.contains(symbol)) {
                selectedSymbols.add(symbol);
            }
        }
        scrollTable.notifyDataChanged();
        updateAddToButton();
    }

    /**
     * Clears the selection, but only in selection mode, matching selectAll.
     */
    private void deselectAll() {
        if (!selectMode) {
            return;
        }

        selectedSymbols.clear();
        scrollTable.notifyDataChanged();
        updateAddToButton();
    }

    /**
     * Shows the selected count on the add button. With nothing selected, the button is greyed out
     * and cannot be clicked.
     */
    private void updateAddToButton() {
        int count = selectedSymbols.size();
        tv_add_to.setText(String.format(getResources().getString(R.string.stock_selector_result_add_to), count));
        tv_add_to.setTextColor(getResources().getColor(count == 0 ? R.color.blk_level4 : R.color.blu_level3));
        tv_add_to.setClickable(count != 0);
    }

    /**
     * Inside this method, category is the int argument (initViews passes 1), and selectedSymbols
     * is the array argument. Both shadow fields of the same names. The symbols are checked, the
     * user's portfolio groups are fetched, and a multi-choice dialog opens; confirming it calls
     * addSymbolsToPortfolio.
     */
    private void pickPortfolioAndAdd(final BaseActivity activity, final int category, final String[] selectedSymbols) {
        if (selectedSymbols == null || selectedSymbols.length == 0) { //判断是否有股票被选中
            return;
        }

        //拿到自己的所有分组列表
        ApiSession.getHttpClient().getPortfolioList(UserSession.getInstance().getUid(), null,
                1, new HostBoundRequest<List<Portfolio>>(activity) {

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.show(e);
                    }

                    @Override
                    public void onSuccess(List<Portfolio> portfolios) {
                        // Keeps groups of type 1 plus the entry whose type and id are both -1. The
                        // result is sorted by ascending orderId before it reaches the dialog.
                        Observable.from(portfolios)
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        return ((portfolio.getType() == -1 && portfolio.getId() == -1)
                                                || portfolio.getType() == 1);
                                    }
                                })
                                .toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                                    @Override
                                    public Integer call(Portfolio lhs, Portfolio rhs) {
                                        //对返回的自选分组排序
                                        return lhs.getOrderId() - rhs.getOrderId();
                                    }
                                })
                                .subscribe(new Action1<List<Portfolio>>() {
                                    @Override
                                    public void call(final List<Portfolio> portfolios) {
                                        //弹窗
                                        final PortfolioSelectAdapter adapter = new PortfolioSelectAdapter();//选择组合的对话框的adapter
                                        adapter.setPortfolios(portfolios);//分组列表
                                        // The adapter's position 0 opens the new-group dialog, as
                                        // its existing comment says. Any other position toggles
                                        // that group in the adapter's selection.
                                        adapter.setOnPortfolioClickListener(new PortfolioSelectAdapter.OnPortfolioClickListener() {
                                            @Override
                                            public void onPortfolioClick(int position) {
                                                if (position == 0) { // 新建自选组
                                                    //点击新建自选组的点击事件
                                                    final InputSettingDialog dialog = new InputSettingDialog(activity);
                                                    dialog.setDialogTitle("");
                                                    dialog.setHint(StockSelectorResultActivity.this.getString(R.string.tip_nomore_than_eight));
                                                    // Input is limited to 16 by MaxLengthInputFilter.
                                                    dialog.setFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
                                                    dialog.setLeftText("");
                                                    dialog.setRightText("");
                                                    dialog.hideUnit();
                                                    dialog.setInputType(InputType.TYPE_CLASS_TEXT);//输入文本
                                                    dialog.setListener(new InputSettingDialog.InputListener() {
                                                        @Override
                                                        public void onLeftClick() {
                                                            dialog.dismiss();
                                                            GroupDialogHelper.hideKeyboard(activity);
                                                        }

                                                        @Override
                                                        public boolean isAcceptable(String text) {
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean isValid(String text) {
                                                            return true;
                                                        }

                                                        @Override
                                                        public void onConfirm(String text) {
                                                            // An empty name and a name that fails
                                                            // StringWidthUtils.isValidUsername each show a toast
                                                            // and keep the dialog open. The dialog is dismissed
                                                            // only when the name passes both checks.
                                                            if (text == null || text.length() == 0) {
                                                                ToastUtil.show("\u5206\u7ec4\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                                return;
                                                            }

                                                            if (!StringWidthUtils.isValidUsername(text)) {
                                                                ToastUtil.show("\u5206\u7ec4\u540d\u79f0\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                                                                return;
                                                            }

                                                            dialog.dismiss();
                                                            RxRefHostRequestListener<JsonObject> refHostRequestListener =
                                                                    new RxRefHostRequestListener<JsonObject>(activity);
                                                            // Creates the group in the same category as the add.
                                                            // The result is delivered through the listener's
                                                            // observable, which bindToActivity ties to the
                                                            // activity.
                                                            ApiSession.getHttpClient().createPortfolios(category, Arrays.asList(text.toString()), refHostRequestListener);
                                                            refHostRequestListener.bindToActivity(activity).subscribe(new Action1<JsonObject>() {
                                                                @Override
                                                                public void call(JsonObject result) {
                                                                    if (result.has("data")) {
                                                                        JsonElement item = result.get("data").getAsJsonObject().get("items");
                                                                        // No "items", a JSON null, or an empty object means
                                                                        // there is nothing to add to the picker.
                                                                        if (item == null || item.isJsonNull() || TextUtils.equals(item.toString(), "{}")) {
                                                                            return;
                                                                        }
                                                                        JsonArray portfolios = item.getAsJsonArray();
                                                                        for (int i = 0; i < portfolios.size(); i++) {
                                                                            Portfolio portfolio = GsonUtil.getGson().fromJson(portfolios.get(i).toString(), Portfolio.class);
                                                                            // A new list is built for each created group instead
                                                                            // of mutating the adapter's current one, and then
                                                                            // set back on the adapter.
                                                                            List<Portfolio> newAdapterPortfolios = new ArrayList<>(adapter.getPortfolios());
                                                                            newAdapterPortfolios.add(portfolio);
                                                                            adapter.setPortfolios(newAdapterPortfolios);
                                                                            List<Portfolio> selectedPortfolios = adapter.getSelectedPortfolios();
                                                                            // Each new group is also pre-selected, so confirming
                                                                            // the picker adds the symbols to it as well.
                                                                            selectedPortfolios.add(portfolio);
                                                                            adapter.setSelectedPortfolios(selectedPortfolios);
                                                                            adapter.notifyDataSetChanged();
                                                                            // Local broadcast so that other screens showing
                                                                            // groups of this category can refresh.
                                                                            Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
                                                                            intent.putExtra("extra_portfolio_category", category);
                                                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                                        }
                                                                    } else if (result.has("error_description")) {
                                                                        ToastUtil.show(JsonParser2.getString(result, "error_description", ""));
                                                                    }
                                                                }
                                                            }, new Action1<Throwable>() {
                                                                @Override
                                                                public void call(Throwable e) {
                                                                    ToastUtil.show(e);
                                                                }
                                                            });

                                                            GroupDialogHelper.hideKeyboard(activity);
                                                        }
                                                    });
                                                    dialog.show();
                                                } else {
                                                    adapter.togglePortfolio(position);
                                                }
                                            }
                                        });//选择组合的adapter的点击事件

                                        // Positive and negative buttons both record an analytics
                                        // event, but only the positive one sends the add request,
                                        // using whatever groups are selected in the adapter.
                                        new MaterialDialog.Builder(activity)
                                                .title("")
                                                .positiveText(R.string.confirm)
                                                .negativeText(R.string.cancel)
                                                .adapter(adapter, null)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        List<Portfolio> mPortfolios = adapter.getSelectedPortfolios();
                                                        addSymbolsToPortfolio(activity, category, selectedSymbols, mPortfolios);
                                                        TrackEvent event = new TrackEvent(2800, 56);
                                                        event.put("alert", "");
                                                        EventTracker.track(event);
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        TrackEvent event = new TrackEvent(2800, 56);
                                                        event.put("alert", "");
                                                        EventTracker.track(event);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                    }
                });
    }

    /**
     * Adds the symbols to the chosen groups in one request, sending the groups by name. The
     * requesting dialog shown here is dismissed in both callbacks.
     */
    private void addSymbolsToPortfolio(final BaseActivity activity, final int category, final
    String[] selectedSymbols, List<Portfolio> portfolios) {
        activity.showRequestingDialog();
        // Group names, in picker order, form the tag array sent with the symbols.
        String[] stockTag = new String[portfolios.size()];
        for (int index = 0; index < portfolios.size(); index++)
            stockTag[index] = portfolios.get(index).getName();

        HostBoundRequest<RequestResult> listener = new HostBoundRequest<RequestResult>(activity) {

            @Override
            public void onFailure(SNBFClientException e) {
                activity.dismissLoadingDialog();
                ToastUtil.show(e);
            }

            @Override
            public void onSuccess(RequestResult result) {
                activity.dismissLoadingDialog();
                // The request can succeed as HTTP but report failure in its result. Only a success
                // broadcasts the followed-list change and leaves selection mode; a failure shows
                // the server's message.
                if (result.isSuccess()) {
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", category);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    ToastUtil.show("");
                    resetSelection();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        };
        ApiSession.getHttpClient().addStocksToPortfolios(selectedSymbols, stockTag, category, listener);
    }

    /**
     * Gives the next sort state for a repeated tap on the sorted column: -1 (descending) becomes 1
     * (ascending), 1 becomes 0 (unsorted), and 0 becomes -1.
     */
    private int nextSortOrder(int position) {
        if (position >= 0) {
            return position - 1;
        }
        return 1;
    }
}
