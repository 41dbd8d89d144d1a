/*
 * Shows a sortable table of stock quotes fetched for a symbol list supplied by the caller.
 * newInstance packs column keys, headers, unsortable columns, the selected column and the sort
 * direction into arguments, which onCreate turns into a column-to-key map and the table adapter.
 * Callers load data through one of the three loadStockQuote methods, which split the symbols into
 * pages of 50 and fetch each page. Once every request of the current batch has answered, the pages
 * are merged in order, duplicates are dropped, hot-stock or external fields are overlaid by
 * position, rows are optionally sorted locally, the list is trimmed and the table is redrawn. A
 * generation counter makes late answers from an older batch be ignored.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.adapter.StockRankTableAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.HotStocksBean;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 可排序的股票表格界面
 */
public class StockTableFragment extends BaseFragment {

    /**
     * Most symbols sent in one quote request; loadData splits longer lists into pages of this
     * size.
     */
    private final int PAGE_SIZE = 50;

    private static final String ARG_HEADER_LIST      = "ARG_HEADER_LIST";
    private static final String ARG_ORDER_BY_LIST    = "ARG_ORDER_BY_LIST";
    private static final String ARG_NO_SORT_COLUMN   = "ARG_NO_SORT_COLUMN";
    private static final String ARG_SELECTED_COLUMN  = "ARG_SELECTED_COLUMN";
    private static final String ARG_SORT_TYPE        = "ARG_SORT_TYPE";
    /**
     * Used by init only when the arguments lack ARG_SELECTED_COLUMN, which newInstance always
     * sets.
     */
    private static final int DEFAULT_SELECTED_COLUMN = 2;   //默认选中的列

    RefreshableScrollTable scrollableTable;
    private StockRankTableAdapter tableAdapter;
    private List<String> headerList; //表格头
    /**
     * Maps a column index to its sort key, built in init from the order-by list; the initial
     * selection and header clicks both look up orderBy here.
     */
    private SparseArray<String> orderByArray;
    /**
     * Key of the sorted column; getComparator switches on it, and a key it does not list turns
     * local sorting off.
     */
    private String orderBy;
    /**
     * "desc" gives descending comparisons; any other value sorts ascending.
     */
    private String sortType; //升序或降序

    /**
     * Maps a page index to that page's quotes for the current batch; processResult concatenates it
     * once every page has arrived, then drops it.
     */
    private SparseArray<List<StockQuote>> beanListCache;
    private List<StockQuote> beanList; //表格内容
    private List<HotStocksBean.ItemsBean> hotStockList; //热门股票数据
    private List<OldPortFolio> externalData; //外部数据
    /**
     * Also decides whether processResult clears beanList before adding results, so false appends
     * to the rows already shown.
     */
    private boolean isRefresh; //true: 清空表格并滚动到顶部
    /**
     * When false, sortList leaves the rows in the order the server returned them.
     */
    private boolean needSort;
    private ItemClickListener headerClickListener;
    private ItemClickListener rowClickListener;

    /**
     * Each callback of the current batch decrements this; the post-processing in processResult
     * runs only when it reaches 0.
     */
    private int interfaceComplete; //分组加载时尚未完成的请求数
    private int requestTimes; //分组加载时总请求数
    /**
     * loadData increments this; each request captures the value, so callbacks from a superseded
     * batch return without touching the counters or the rows.
     */
    private int loadGeneration; //当前加载批次, 用于丢弃旧批次的返回

    private LoadListener loadListener; //外部监听空状态改变的回调接口

    //构造ScrollableTable
    public static StockTableFragment newInstance(ArrayList<String> orderByList,
            ArrayList<String> headerList, int[] noSortColumn, int selectedColumn, String sortType) {
        StockTableFragment fragment = new StockTableFragment();
        //将需要的参数传递到fragment对象
        Bundle args = new Bundle();
        // init reads these keys back in onCreate, so each key written here must match the one read
        // there.
        args.putStringArrayList(ARG_ORDER_BY_LIST, orderByList);
        args.putStringArrayList(ARG_HEADER_LIST, headerList);
        args.putIntArray(ARG_NO_SORT_COLUMN, noSortColumn);
        args.putInt(ARG_SELECTED_COLUMN, selectedColumn);
        args.putString(ARG_SORT_TYPE, sortType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before onCreateView, which builds the table around the adapter created
        // there.
        this.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The table wraps the adapter made in init and is itself the fragment's root view.
        scrollableTable = new RefreshableScrollTable(getContext(), tableAdapter);
        this.initView(inflater.getContext());
        return scrollableTable;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be StockRankMoreTableActivity or the cast fails; the fragment starts no
        // request itself and hands over to the activity's bindRefreshLayout.
        super.onViewCreated(view, savedInstanceState);
        //请求数据
        ((StockRankMoreTableActivity) getActivity()).bindRefreshLayout();
    }

    private void initView(Context context) {
        //初始化分割线
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        // Draws a one-pixel horizontal rule in the toolbar line colour, inset 48 px on the left so
        // the divider starts away from the row's leading edge.
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, context));
        InsetDrawable drawable = new InsetDrawable(shapeDrawable, 48, 0, 0, 0);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(drawable);
        scrollableTable.addItemDecoration(divider);
        scrollableTable.setHeaderClickListener(new ScrollableTable.OnHeaderClickListener() {
            @Override
            public void onClick(int column, View header) {
                // The adapter moves or flips the sort marker and returns the new direction; it is
                // stored together with the column's key so that a later local sort matches the
                // header.
                String sortType = tableAdapter.updateSortOrder(column); //更改排序逻辑
                StockTableFragment.this.sortType = sortType;
                orderBy = orderByArray.get(column);
                scrollableTable.clearSelection(); //清空选中状态
                // headerClickListener must be set before the first header click; the fragment does
                // not reload itself, and the listener decides what to fetch.
                headerClickListener.onItemClick(column, sortType); //通知外部
            }
        });
        scrollableTable.setRowClickListener(new ScrollableTable.OnRowClickListener() {
            @Override
            public void onClick(int position) {
                // Passes only the row index with a null sort type; rowClickListener must be set
                // before rows are clicked.
                rowClickListener.onItemClick(position, null);
            }
        });
    }

    private void init() {
        // Needs the arguments from newInstance; entry i of the order-by list becomes the sort key
        // for column i.
        List<String> orderByList = getArguments().getStringArrayList(ARG_ORDER_BY_LIST);
        headerList = getArguments().getStringArrayList(ARG_HEADER_LIST);
        int[] noSortColumn = getArguments().getIntArray(ARG_NO_SORT_COLUMN);
        int selectedColumn = getArguments().getInt(ARG_SELECTED_COLUMN, DEFAULT_SELECTED_COLUMN);
        sortType = getArguments().getString(ARG_SORT_TYPE);
        orderByArray = new SparseArray<>();
        for (int i = 0; i < orderByList.size(); i++) {
            orderByArray.put(i, orderByList.get(i));
        }
        // For example, with selectedColumn 2 and keys ["current","percent","volume"], orderBy
        // starts as "volume".
        orderBy = orderByArray.get(selectedColumn);
        needSort = false; //默认不随意重排序

        //Adapter
        isRefresh = true; //第一次拉取表格时需要清空表格
        beanList = new ArrayList<>();
        tableAdapter = new StockRankTableAdapter(beanList, headerList, orderByArray, noSortColumn, selectedColumn, sortType);
    }

    /**
     * 加载数据
     *
     * @param symbols 请求的股票列表
     * @param isRefresh 是否清空表格
     */
    public void loadStockQuote(List<String> symbols, boolean isRefresh, boolean needSort) {
        // Plain load: hotStockList and externalData are left untouched, so overlay lists from an
        // earlier call are still applied by combineData if they are non-empty.
        this.isRefresh = isRefresh;
        this.needSort = needSort;
        loadData(symbols);
    }

    /**
     * 构造StockQuote数据的同时, 拼接上hot_stock数据
     *
     * @param symbols 请求的股票列表
     * @param isRefresh 是否清空表格
     * @param hotStocksList hot_stocks的数据list
     */
    public void loadStockQuoteWithHotStock(List<String> symbols, boolean isRefresh,
            List<HotStocksBean.ItemsBean> hotStocksList, boolean needSort) {
        this.isRefresh = isRefresh;
        this.needSort = needSort;
        // Overlay items accumulate across appending loads in the same way beanList does, so item i
        // keeps lining up with row i in combineData.
        if (hotStockList == null) {
            hotStockList = new ArrayList<>();
        }
        if (isRefresh) {
            hotStockList.clear();
        }
        hotStockList.addAll(hotStocksList);
        loadData(symbols);
    }

    /**
     * 构造StockQuote数据的同时, 拼接上外部数据
     *
     * @param symbols 请求的股票列表
     * @param isRefresh 是否清空表格
     * @param dataList 外部数据
     */
    public void loadStockQuoteWithExternalData(List<String> symbols, boolean isRefresh,
            List<OldPortFolio> dataList, boolean needSort) {
        this.isRefresh = isRefresh;
        this.needSort = needSort;
        // Accumulates like hotStockList: cleared on refresh, appended otherwise, so positions keep
        // matching the rows.
        if (externalData == null) {
            externalData = new ArrayList<>();
        }
        if (isRefresh) {
            externalData.clear();
        }
        externalData.addAll(dataList);
        loadData(symbols);
    }

    /**
     * 若有hot_stock信息, 完成StockQuote和HotStockBean的拼接
     * 若有外部信息, 完成StockQuote和OldPortFolio的拼接
     */
    private void combineData() {
        // Pairs by position: row i takes the increment of hot-stock item i, so after deduplication
        // both lists must hold the same stocks in the same order.
        if (hotStockList != null && !hotStockList.isEmpty()) {
            for (int i = 0; i < beanList.size(); i++) {
                //只拼接increment信息
                beanList.get(i).setIncrement(hotStockList.get(i).getIncrement());
            }
        }
        // Uses the same positional pairing; each row's numeric fields are overwritten by the
        // matching external item.
        if (externalData != null && !externalData.isEmpty()) {
            for (int i = 0; i < beanList.size(); i++) {
                replaceData(beanList.get(i), externalData.get(i));
            }
        }
    }

    //用外部数据替换对应字段
    private void replaceData(StockQuote stockQuote, OldPortFolio externalData) {
        stockQuote.setAmount(externalData.getAmount());
        stockQuote.setChange(externalData.getChange());
        stockQuote.setPercent5m(externalData.getPercent5m());
        stockQuote.setPercent((float) externalData.getPercentage()); //不用getPercent
        stockQuote.setCurrent_year_percent(externalData.getCurrentYearPercent());
        stockQuote.setTickSize(externalData.getTickSize());
        stockQuote.setVolume(externalData.getVolume());
        stockQuote.setVolumeRatio(externalData.getVolumeRatio());
        stockQuote.setCurrent(externalData.getCurrent());
        stockQuote.setAmplitude((float) externalData.getAmplitude());
        stockQuote.setTurnoverRate(String.valueOf(externalData.getTurnoverRate()));
        stockQuote.setMarketCapital(externalData.getMarketCapital());
        // A type or pe_ttm string that fails to parse, or is null, leaves the quote's current
        // value as it was.
        try {
            stockQuote.setType(Integer.parseInt(externalData.getType()));
        } catch (Exception ignored) { }

        try {
            stockQuote.setPeTtm(Double.parseDouble(externalData.getPe_ttm()));
        } catch (Exception ignored) { }
    }

    //刷新表格
    public void refreshTable() {
        // A refresh replaced the rows, so the table jumps back to the first row; appended pages
        // keep the scroll position.
        if (isRefresh) { //重置到0
            scrollableTable.scrollToPosition(0);
        }
        scrollableTable.notifyDataSetChanged();
        // Fires on every redraw, including after a failed request, reporting whether beanList
        // currently has no rows.
        if (loadListener != null) {
            loadListener.onEmptyStateChanged(beanList.isEmpty());
        }
    }

    //按PAGE_SIZE分组拉取数据
    private void loadData(List<String> symbols) {
        // A null list changes nothing, not even the generation, so a batch still in flight stays
        // current.
        if (symbols == null) {
            return;
        }
        loadGeneration++;
        // Ceiling division: 120 symbols give 119/50 + 1 = 3 requests covering items 0–49, 50–99
        // and 100–119, and 50 symbols give 1. An empty list also gives 1, because -1/50 truncates
        // to 0, but that page's string is empty and realLoadData sends nothing.
        requestTimes = (symbols.size() - 1) / PAGE_SIZE + 1;
        interfaceComplete = requestTimes;
        // Starts a fresh cache so that pages from an older batch are never mixed into this one.
        beanListCache = new SparseArray<>(requestTimes);
        for (int i = 0; i < requestTimes; i++) {
            String paramsList = getParamsSymbolList(symbols, i);
            realLoadData(paramsList, i);
        }
    }

    private void realLoadData(String symbols, final int page) {
        // An empty page string sends no request, so no callback will decrement interfaceComplete
        // for it.
        if (TextUtils.isEmpty(symbols)) {
            return;
        }
        // Captured per request and compared in both callbacks against the field, which may have
        // moved on by the time the answer arrives.
        final int generation = loadGeneration;
        ApiSession.getHttpClient().fetchStockQuotes(symbols, false, new HttpCallback<List<StockQuote>>() {
            @Override
            public void onSuccess(List<StockQuote> result) {
                if (generation != loadGeneration) {
                    return;
                }
                interfaceComplete--;
                processResult(result, page);
            }

            @Override
            public void onError(SNBFClientException error) {
                if (generation != loadGeneration) {
                    return;
                }
                // An error still counts the request as answered, shows the error and redraws what
                // beanList holds, but this page's quotes never reach the cache.
                interfaceComplete--;
                ToastUtil.showError(error);
                refreshTable();
            }
        });
    }

    private void processResult(List<StockQuote> result, int page) {
        if (result != null) {
            // A single page goes straight into beanList, replacing the rows on refresh or
            // appending to them otherwise.
            if (requestTimes == 1) {
                if (isRefresh) {
                    beanList.clear();
                }
                beanList.addAll(result);
            } else {
                // Pages may answer in any order; they wait in the cache until the number stored
                // equals requestTimes and are then joined by index 0..n-1, so the rows follow the
                // order of the symbols.
                beanListCache.put(page, result);
                if (beanListCache.size() == requestTimes) {
                    if (isRefresh) {
                        beanList.clear();
                    }
                    for (int i = 0; i < beanListCache.size(); i++) {
                        beanList.addAll(beanListCache.get(i));
                    }
                }
            }
        }
        // Runs once per batch, after its last callback. Deduplication comes first so that
        // positional overlay pairing sees the final rows; the overlay comes before sorting so
        // external values are the ones sorted; clipping comes after sorting so the kept rows are
        // the top of the sorted order.
        if (interfaceComplete == 0) {
            //数据去重, 数据拼接, 数据重排序和截取
            removeDuplicate();
            combineData();
            sortList();
            clipList();
            refreshTable();
            beanListCache = null;
        }
    }

    //去重
    private void removeDuplicate() {
        removeDuplicateStockQuote(beanList);
        removeDuplicateExternal(externalData);
        removeDuplicateHotStock(hotStockList);
    }

    private void removeDuplicateStockQuote(List<StockQuote> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Keeps the first row for each symbol and removes later ones without changing the order,
        // so [A,B,A,C] becomes [A,B,C].
        Set<String> set = new ArraySet<>();
        Iterator<StockQuote> it = list.iterator();
        while (it.hasNext()) {
            StockQuote next = it.next();
            if (set.contains(next.getSymbol())) {
                it.remove();
            }
            set.add(next.getSymbol());
        }
    }

    private void removeDuplicateExternal(List<OldPortFolio> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Applies the same first-occurrence rule to external items, keyed by symbol.
        Set<String> set = new ArraySet<>();
        Iterator<OldPortFolio> it = list.iterator();
        while (it.hasNext()) {
            OldPortFolio next = it.next();
            if (set.contains(next.getSymbol())) {
                it.remove();
            }
            set.add(next.getSymbol());
        }
    }

    private void removeDuplicateHotStock(List<HotStocksBean.ItemsBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Applies the same first-occurrence rule to hot-stock items, keyed by code instead of
        // symbol.
        Set<String> set = new ArraySet<>();
        Iterator<HotStocksBean.ItemsBean> it = list.iterator();
        while (it.hasNext()) {
            HotStocksBean.ItemsBean next = it.next();
            if (set.contains(next.getCode())) {
                it.remove();
            }
            set.add(next.getCode());
        }
    }

    //截取ScrollableTable的list
    private void clipList() {
        // Only the first row's exchange is checked: if it is HK and HK level-2 privilege is off,
        // rows are removed from the end until at most 20 remain.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }
        //如果list中第一项是港股, 而用户又没有权限, 那么需要对list进行截取
        if (Market.HK.toString().equals(beanList.get(0).getExchange()) &&
                !PrivilegeManager.getInstance().isHkLv2Enabled()) {
            //港股静态数据最多展示20个
            while (beanList.size() > 20) {
                beanList.remove(beanList.size() - 1);
            }
        }
    }

    /**
     * Joins one page of symbols with commas; page 1 of 120 symbols joins items 50–99. Callers pass
     * only pages below requestTimes, so a non-empty list always yields at least one symbol here.
     */
    private String getParamsSymbolList(List<String> list, int page) {
        if (list.isEmpty()) {
            return "";
        }
        StringBuilder symbolLists = new StringBuilder();
        int begin = page * PAGE_SIZE;
        int end = (page + 1) * PAGE_SIZE;
        if (end > list.size()) {
            end = list.size();
        }
        while (begin < end) {
            symbolLists.append("," + list.get(begin++));
        }
        // Each symbol was appended with a leading comma, so removing the first character gives
        // "A,B,C" instead of ",A,B,C".
        symbolLists.deleteCharAt(0);
        return symbolLists.toString();
    }

    //排序ScrollableTable的list
    public void sortList() {
        // Without needSort the server's order is kept, and so is the order of appended pages.
        if (!needSort) {
            return;
        }
        Comparator<? super StockQuote> comparator = getComparator();
        // A sort key with no local comparator leaves the rows in their current order.
        if (comparator != null) {
            try {
                Collections.sort(beanList, comparator);
            } catch (Exception e) {
                // If sorting throws, the message is logged and the list keeps whatever order it
                // has.
                Logger2.info(getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    //根据orderBy和sortType构造对应的comparator
    private Comparator<? super StockQuote> getComparator() {
        // The raw difference is multiplied by a, so one comparison body serves both directions.
        final int a = "desc".equals(sortType) ? -1 : 1; //降序为-1, 升序为1
        switch (orderBy) {
            case "current": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getCurrent() == q2.getCurrent()) {
                            return 0;
                        }
                        // With descending order (a = -1), q1 at 10 and q2 at 12 give (-2) × (-1) =
                        // 2 > 0, so the method returns 1 and q1 goes after q2: larger values come
                        // first.
                        return (q1.getCurrent() - q2.getCurrent()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "percent": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        // Rows with status 2 go to the end in both directions, because this branch
                        // ignores a; two such rows compare equal.
                        if (q1.getStatus() == 2) {
                            return q2.getStatus() == 2 ? 0 : 1;
                        }
                        if (q2.getStatus() == 2) {
                            return -1;
                        }
                        if (q1.getPercent() == q2.getPercent()) {
                            return 0;
                        }
                        return (q1.getPercent() - q2.getPercent()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "volume": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getVolume() == q2.getVolume()) {
                            return 0;
                        }
                        return (q1.getVolume() - q2.getVolume()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "amount": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getAmount() == q2.getAmount()) {
                            return 0;
                        }
                        return (q1.getAmount() - q2.getAmount()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "amplitude": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getAmplitude() == q2.getAmplitude()) {
                            return 0;
                        }
                        return (q1.getAmplitude() - q2.getAmplitude()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "volume_ratio": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getVolumeRatio() == q2.getVolumeRatio()) {
                            return 0;
                        }
                        return (q1.getVolumeRatio() - q2.getVolumeRatio()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "pe_ttm": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getPeTtm() == q2.getPeTtm()) {
                            return 0;
                        }
                        return (q1.getPeTtm() - q2.getPeTtm()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "pb": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getPb() == q2.getPb()) {
                            return 0;
                        }
                        return (q1.getPb() - q2.getPb()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "market_capital": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getMarketCapital() == q2.getMarketCapital()) {
                            return 0;
                        }
                        return (q1.getMarketCapital() - q2.getMarketCapital()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "float_market_capital": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        if (q1.getFloatMarketCapital() == q2.getFloatMarketCapital()) {
                            return 0;
                        }
                        return (q1.getFloatMarketCapital() - q2.getFloatMarketCapital()) * a > 0 ? 1 : -1;
                    }
                };
            }
            case "turnover_rate": {
                return new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareQuotes((StockQuote) o1, (StockQuote) o2);
                    }

                    private int compareQuotes(StockQuote q1, StockQuote q2) {
                        // The same object compares equal without reading its fields.
                        if (q1 == q2) {
                            return 0;
                        }
                        String f1 = q1.getTurnoverRate();
                        String f2 = q2.getTurnoverRate();
                        // Empty rates go last whatever the direction, because these returns are
                        // not multiplied by a.
                        if (TextUtils.isEmpty(f1) && TextUtils.isEmpty(f2)) {
                            return 0;
                        } else if (TextUtils.isEmpty(f1)) {
                            return 1;
                        } else if (TextUtils.isEmpty(f2)) {
                            return -1;
                        }
                        // The percent sign is removed, so "3.5%" compares as 3.5.
                        if (f1.contains("%")) {
                            f1 = f1.replace("%", "");
                        }
                        if (f2.contains("%")) {
                            f2 = f2.replace("%", "");
                        }
                        // Values that are not decimals also go last in both directions; two of
                        // them compare equal.
                        if (!NumberUtils.isDecimal((Object) f1) && !NumberUtils.isDecimal((Object) f2)) {
                            return 0;
                        } else if (!NumberUtils.isDecimal((Object) f1)) {
                            return 1;
                        } else if (!NumberUtils.isDecimal((Object) f2)) {
                            return -1;
                        }
                        BigDecimal d1 = new BigDecimal(f1);
                        BigDecimal d2 = new BigDecimal(f2);
                        // BigDecimal compares numerically, so "2.50" and "2.5" are equal; a flips
                        // the sign for descending order.
                        return d1.compareTo(d2) * a;
                    }
                };
            }
            default:
                // Any other key returns null, and sortList skips sorting.
                return null;
        }
    }

    public List<StockQuote> getBeanList() {
        // Returns the fragment's own list, not a copy, so changes made through it show up at the
        // next refreshTable.
        return beanList;
    }

    public RefreshableScrollTable getScrollableTable() {
        return scrollableTable;
    }

    //*** API ***//
    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setRowClickListener(ItemClickListener listener) {
        rowClickListener = listener;
    }

    public void setHeaderClickListener(ItemClickListener listener) {
        headerClickListener = listener;
    }

    /**
     * Receives true when the table has no rows after a redraw and false otherwise.
     */
    public interface LoadListener {
        void onEmptyStateChanged(boolean empty);
    }

    /**
     * Header clicks pass the column index and the new sort direction; row clicks pass the row
     * index and null.
     */
    public interface ItemClickListener {
        void onItemClick(int position, String sortType);
    }
}
