/*
 * Shows a sortable, pull-to-refresh table of stocks for one of four board lists, chosen by an area
 * argument, and fetches its rows from the HTTP client, polling again every three seconds while it
 * should. onCreateView reads the argument and builds the column-to-field map, onViewCreated
 * derives the request type, status and default sort field, and initView wires the listeners and
 * adapter before the first request. Each non-empty response replaces the rows in mData, which the
 * adapter shares, re-sorts them by the current orderBy and order, and redraws the table. Header
 * clicks toggle or reset the direction, switch the sort field, re-sort in place and update the
 * adapter's indicator. The repeating timer sends a request only once an earlier one has completed.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.UpDownBreakTableAdapter;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class TopDownBreakFragment extends BaseFragment {

    /**
     * Values expected in the EXTRA_EXCHANGE_AREA argument; they select the request parameters, the
     * column map and the initial sort field.
     */
    public static final String EXTRA_TYPE_TOP = "extra_type_top";
    public static final String EXTRA_TYPE_DOWN = "extra_type_down";
    public static final String EXTRA_TYPE_BREAK = "extra_type_break";
    public static final String EXTRA_TYPE_LAST_TOP = "extra_type_last_top";

    /**
     * Row list handed to the adapter when it is built; each non-empty response clears and refills
     * it in place, so the adapter sees the new rows without being rebuilt.
     */
    private ArrayList<UpDownBreakStockBean> mData = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private RefreshableScrollTable scrollableTable;
    private UpDownBreakTableAdapter upDownBreakTableAdapter;
    private boolean isVisibleToUser;
    /**
     * Stays false until the first response or error arrives, so the polling timer sends no
     * requests before then; the shown code never sets it back to false.
     */
    private boolean requestCompleted = false;
    /**
     * Handle of the periodic polling task; it is cancelled on pause, on resume when polling is not
     * wanted, and before each new subscribe.
     */
    private Subscription updateSubscription = null;

    public static final String EXTRA_EXCHANGE_AREA = "EXTRA_EXCHANGE_AREA";
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * 填充字段名
     */
    private static final String FILED_NAME_SYMBOL        = "symbol";
    private static final String FILED_CURRENT            = "current";//现价
    private static final String FILED_PERCENT            = "percent";//当日最大涨幅
    private static final String FILED_LIMIT_UP_TIME      = "limit_up_time";//涨停时间
    private static final String FILED_LAST_LIMIT_UP_DAY  = "last_limit_up_day";//连续涨停
    private static final String FILED_SEAL_PERCENT       = "seal_percent";//封单比
    private static final String FILED_ONCE_LIMIT_UP_COUNT= "once_limit_up_count";//炸板次数
    private static final String FILED_ONCE_LIMIT_UP_TIME = "once_limit_up_time";//炸板时间
    private static final String FILED_ONCE_LIMIT_DOWN_COUNT= "once_limit_down_count";//开板次数
    private static final String FILED_OPEN_PERCENT       = "open_percent";//开盘涨幅
    private static final String FILED_LIMIT_DOWN_TIME    = "limit_down_time";//跌停时间
    private static final String FILED_ONCE_LIMIT_DOWN_TIME = "once_limit_down_time";//首次跌停时间


    /**
     * 排序 列和字段绑定关系
     */
    private List<Map.Entry<Integer, String>> columnOrderByEntryList;

    /**
     * 治理排序
     * asc 升序   desc 降序
     */
    private String order;
    /**
     * 排序字段
     */
    private String orderBy;

    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";
    /**
     * Tab key read from the arguments; onViewCreated and initOrder branch on it, and it is also
     * passed to the adapter.
     */
    private String typeParam;
    /**
     * 依据接口字段模糊处理：
     * type: single 当日，last上一日
     * status：1涨停，2跌停，3开板
     */
    private String type;
    private int status;

    /**
     * Stores the area in the fragment arguments under EXTRA_EXCHANGE_AREA, where onCreateView
     * reads it back.
     */
    public static TopDownBreakFragment newInstance(String area) {
        TopDownBreakFragment framgent = new TopDownBreakFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EXCHANGE_AREA, area);
        framgent.setArguments(args);
        return framgent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // typeParam must be set before initOrder, because the column list that method builds
        // depends on the tab.
        if (getArguments() != null) {
            typeParam = getArguments().getString(EXTRA_EXCHANGE_AREA);
        }
        initOrder();
        scrollableTable = new RefreshableScrollTable(inflater.getContext());
        return scrollableTable;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example: EXTRA_TYPE_BREAK gives status 3, type single and a default sort on the
        // once-limit-up time field, which initOrder places at column 7.
        if (typeParam.equals(EXTRA_TYPE_TOP)) {
            status = 1;orderBy= FILED_LIMIT_UP_TIME;type="single";
        }else if(typeParam.equals(EXTRA_TYPE_DOWN)){
            status = 2;orderBy=FILED_LIMIT_DOWN_TIME;type="single";
        }else if(typeParam.equals(EXTRA_TYPE_BREAK)){
            status = 3;orderBy=FILED_ONCE_LIMIT_UP_TIME;type="single";
        }else if(typeParam.equals(EXTRA_TYPE_LAST_TOP)){
            status = 1;orderBy=FILED_PERCENT;type="last";
        }
        // Every tab starts in descending order, whatever its field.
        order=ORDER_DESC;
        initView();
        // The first load runs after initView, so smartRefreshLayout and the adapter already exist
        // when the callback uses them.
        requestData(type, status,false);

    }

    private void initView() {
        if (scrollableTable != null) {
            // Order matters here: switchSortType compares the clicked column with the column of
            // the previous orderBy, so it must run before updateOrderBy replaces orderBy. Example:
            // with column 3 sorted descending, clicking 3 gives ascending; clicking 5 next gives
            // descending on the field at column 5.
            scrollableTable.setHeaderClickListener((columnNum, view) -> {
                switchSortType(columnNum);
                updateOrderBy(columnNum);
                // Descending maps to -1, which reverses each comparator's natural ascending
                // result.
                makeSort(orderBy, ORDER_DESC.equals(order) ? -1 : 1);
                upDownBreakTableAdapter.setSortState(getSelectColumnByOrderBy(), order);
                scrollableTable.notifyDataSetChanged();
            });

            scrollableTable.setRowClickListener(rowNum -> {
                // Ignores clicks beyond the adapter's rows; mData is the same list the adapter
                // displays, so the row index maps straight to a bean.
                if (rowNum >= upDownBreakTableAdapter.getItemCount()) {
                    return;
                }
                UpDownBreakStockBean dataRow = mData.get(rowNum);
                if (dataRow != null) {
                    Stock stock = new Stock(dataRow.getName(), dataRow.getSymbol());
                    Intent intent = StockIntents.createStockIntent(getContext(), stock);
                    // Tags the stock page it opens with the default page tracking code.
                    intent.putExtra("extra_come_from_type", TrackingCodes.getDefaultPageCode());
                    startActivity(intent);
                }
            });
            smartRefreshLayout = scrollableTable.getSmartRefreshLayout();
            // The whole list arrives in one request, so only pull-to-refresh is enabled.
            smartRefreshLayout.setEnableLoadMore(false);
            // Pull-to-refresh reuses the current type and status, and the response handler
            // re-sorts by whichever column the user last picked.
            smartRefreshLayout.setOnRefreshListener(refreshLayout ->requestData(type, status,false));
            addListDivider();
            // Built after the listeners are set; the header listener reads this field only when a
            // header is clicked, by which time it is assigned. The highlighted column and
            // direction start from the orderBy and order chosen in onViewCreated.
            upDownBreakTableAdapter = new UpDownBreakTableAdapter(getActivity(), mData,getSelectColumnByOrderBy(),order,typeParam);
            scrollableTable.setTableAdapter(upDownBreakTableAdapter);
        }
    }

    /**
     * 给列表项添加分割线；
     */
    private void addListDivider() {

        // A one-pixel rectangle, filled with the theme's toolbar line color, is drawn as the
        // separator between rows.
        ShapeDrawable topDivider = new ShapeDrawable(new RectShape());

        topDivider.setIntrinsicHeight(1);

        Paint dividerPaint = topDivider.getPaint();
        dividerPaint.setColor(DensityUtil.getThemeColor(R.attr.attr_toolbar_line_color, getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(topDivider);
        scrollableTable.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs when the tab is marked visible, and always runs on the last-top tab
        // whatever the visibility hint says.
        if (isVisibleToUser | typeParam.equals(EXTRA_TYPE_LAST_TOP)) {
            subscribe();
        }else{
            cancelSub();
        }
    }

    private void initOrder() {
        // Maps header column indices to server field names; getSelectColumnByOrderBy and
        // updateOrderBy search it in opposite directions. Columns 0 to 2 are shared by all tabs.
        // The down tab uses limit-down fields, last-top has only five columns, and top and break
        // share one layout.
        columnOrderByEntryList = new ArrayList<>();
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(0, FILED_NAME_SYMBOL));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(1, FILED_CURRENT));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(2, FILED_PERCENT));

        if(EXTRA_TYPE_DOWN.equals(typeParam)){
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(3, FILED_LIMIT_DOWN_TIME));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(4, FILED_LAST_LIMIT_UP_DAY));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(5, FILED_SEAL_PERCENT));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(6, FILED_ONCE_LIMIT_DOWN_COUNT));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(7, FILED_ONCE_LIMIT_DOWN_TIME));
        }else if(EXTRA_TYPE_LAST_TOP.equals(typeParam)){
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(3, FILED_LAST_LIMIT_UP_DAY));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(4, FILED_OPEN_PERCENT));
        }else{
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(3, FILED_LIMIT_UP_TIME));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(4, FILED_LAST_LIMIT_UP_DAY));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(5, FILED_SEAL_PERCENT));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(6, FILED_ONCE_LIMIT_UP_COUNT));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(7, FILED_ONCE_LIMIT_UP_TIME));
        }
    }

    /**
     * 获取排序字段下，列表索引
     */
    private int getSelectColumnByOrderBy() {
        for (Map.Entry<Integer, String> entry : columnOrderByEntryList) {
            if (entry.getValue().equals(orderBy)) {
                return entry.getKey();
            }
        }
        // Falls back to column 1 when orderBy is not in the list.
        return 1;
    }

    /**
     * @param columnNum 键值
     */
    private void updateOrderBy(int columnNum) {
        // A column number with no entry leaves orderBy unchanged, so the previous field stays
        // selected.
        for (Map.Entry<Integer, String> entry : columnOrderByEntryList) {
            if (entry.getKey() == columnNum) {
                orderBy = entry.getValue();
                break;
            }
        }
    }

    /**
     * @param columnNum 选中列的标识
     * @return 排序方式
     */
    public String switchSortType(int columnNum) {
        // A repeat click on the sorted column flips between asc and desc, and any other value of
        // order becomes desc. A click on a different column always starts descending.
        if (getSelectColumnByOrderBy() == columnNum) {
            if (ORDER_DESC.equals(order)) {
                order = ORDER_ASC;
            } else if (ORDER_ASC.equals(order)) {
                order = ORDER_DESC;
            } else {
                order = ORDER_DESC;
            }
        } else {
            order = ORDER_DESC;
        }
        return order;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only stored here; onResume reads it to decide whether to poll, so this method neither
        // starts nor stops polling.
        this.isVisibleToUser = isVisibleToUser;
    }

    public void subscribe() {
        // Cancels any running timer first, so repeated calls never leave two timers polling.
        cancelSub();
        if (PriceFormatter.shouldPollQuotes()) {
            // The timer is created only when shouldPollQuotes returns true at subscribe time. Its
            // first tick runs at once on the io worker and then every three seconds.
            updateSubscription = ThreadUtils.ioWorker.schedulePeriodically(() -> {
                // Skips ticks until a response has arrived, with data, an empty list or an error.
                if (requestCompleted) {
                    requestData(type, status,true);
                }

            }, 0L, 3L, TimeUnit.SECONDS);
        }
    }

    /**
     * Only calls unsubscribe; the field keeps pointing at the cancelled subscription.
     */
    public void cancelSub() {
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment pauses; onResume decides whether to start it again.
        cancelSub();
    }

    /**
     * 加载数据
     */
    private void requestData(String type, int status,boolean isPolling) {
        // The request is bound to this fragment; the callbacks below touch views, mData and
        // requestCompleted.
        ApiSession.getHttpClient().getUpDownBreakStocks(type, status, new HostBoundRequest<ArrayList<UpDownBreakStockBean>>(this) {
            @Override
            public void onSuccess(ArrayList<UpDownBreakStockBean> upDownBreakStockBeans) {
                // Ends the pull-to-refresh animation whether or not the list turns out to be
                // empty.
                smartRefreshLayout.finishRefresh();
                // 判断是否请求数据为空
                boolean isDataEmpty = upDownBreakStockBeans == null | (upDownBreakStockBeans != null && upDownBreakStockBeans.size() <= 0) ? true : false;
                if (isDataEmpty) {
                    // An empty reply leaves mData and its order untouched and only switches the
                    // table to the empty state.
                    requestCompleted = true;
                    showEmptyView();
                } else {
                    // Rows are replaced rather than merged, then re-sorted with the current field
                    // and direction, so a poll keeps the user's chosen order.
                    mData.clear();
                    mData.addAll(upDownBreakStockBeans);
                    makeSort(orderBy, ORDER_DESC.equals(order) ? -1 : 1);
                    // Set before notifying; it lets the next timer tick send a request.
                    requestCompleted = true;
                    notifyChange();
                }
            }


            @Override
            public void onError(SNBFClientException exception) {
                ToastUtil.showError(exception, true);
                // An error also sets the flag, so polling goes on requesting every three seconds
                // after a failure.
                requestCompleted = true;
                showEmptyView();
            }
        });
    }

    private void notifyChange() {
        smartRefreshLayout.finishRefresh();
        scrollableTable.notifyDataSetChanged();
        // Clears any empty state left from an earlier empty or failed response.
        scrollableTable.setEmptyState(false);
    }

    private void showEmptyView() {
        stopRefresh();
        // Table switches to its empty state; mData itself is not cleared here.
        scrollableTable.setEmptyState(true);
    }

    /**
     * 停止刷新动画
     */
    private void stopRefresh() {
        smartRefreshLayout.finishRefresh();
    }

    /**
     * Maps the field name to a comparator index, then sorts mData in place; order is +1 for
     * ascending and -1 for descending. The symbol field has no case, so sort stays -1 and the list
     * keeps its current order.
     */
    private void makeSort(String orderBy, int order) {
        try {
            int sort = -1;
            switch (orderBy) {
                case FILED_CURRENT:
                    sort = 0;
                    break;
                case FILED_PERCENT:
                    sort = 1;
                    break;
                case FILED_LIMIT_UP_TIME:
                    sort = 2;
                    break;
                case FILED_LAST_LIMIT_UP_DAY:
                    sort = 3;
                    break;
                case FILED_SEAL_PERCENT:
                    sort = 4;
                    break;
                case FILED_ONCE_LIMIT_UP_COUNT:
                    sort = 5;
                    break;
                case FILED_ONCE_LIMIT_UP_TIME:
                    sort = 6;
                    break;
                case FILED_ONCE_LIMIT_DOWN_COUNT:
                    sort = 8;
                    break;
                case FILED_OPEN_PERCENT:
                    sort = 10;
                    break;
                case FILED_LIMIT_DOWN_TIME:
                    sort = 7;
                    break;
                case FILED_ONCE_LIMIT_DOWN_TIME:
                    sort = 9;
                    break;
                default:
                    break;
            }
            switch (sort) {
                case 0:
                    Collections.sort(mData, (o1, o2) -> {
                        // A null returns before the multiplication by order, so rows with no price
                        // go to the bottom in both directions.
                        if (o1.getCurrent() == null) {
                            return 1;
                        }
                        if (o2.getCurrent() == null) {
                            return -1;
                        }
                        return Double.compare(o1.getCurrent(), o2.getCurrent()) * order;
                    });
                    break;
                case 1:
                    Collections.sort(mData, (o1, o2) -> {
                        if (o1.getPercent() == null) {
                            return 1;
                        }
                        if (o2.getPercent() == null) {
                            return -1;
                        }
                        return Double.compare(o1.getPercent(), o2.getPercent()) * order;
                    });
                    break;
                case 2:
                    Collections.sort(mData, (o1, o2) -> {
                        // Null times count as 0 and are multiplied by order, so they sort last
                        // when descending and first when ascending. Example: times 0, 5 and 9
                        // sorted descending give 9, 5, 0.
                        long t1 = o1.getLimit_up_time() == null ? 0 : o1.getLimit_up_time();
                        long t2 = o2.getLimit_up_time() == null ? 0 : o2.getLimit_up_time();
                        return Long.valueOf(t1).compareTo(t2) * order;
                    });
                    break;
                case 3:
                    Collections.sort(mData, (o1, o2) -> {
                        if (TextUtils.isEmpty(o1.getLast_limit_up_day())) {
                            return 1;
                        }
                        if (TextUtils.isEmpty(o2.getLast_limit_up_day())) {
                            return -1;
                        }
                        // The streak text is split on a fixed character, and the part before it is
                        // parsed as a double; empty text sinks to the bottom like a null.
                        return Double.compare(Double.valueOf(o1.getLast_limit_up_day().split("天")[0]), Double.valueOf(o2.getLast_limit_up_day().split("天")[0])) * order;
                    });
                    break;
                case 4:
                    Collections.sort(mData, (o1, o2) -> {
                        if (o1.getSeal_percent() == null) {
                            return 1;
                        }
                        if (o2.getSeal_percent() == null) {
                            return -1;
                        }
                        return Double.compare(o1.getSeal_percent(), o2.getSeal_percent()) * order;
                    });
                    break;
                case 5:
                    Collections.sort(mData, (o1, o2) -> {
                        // Missing counts become 0 and, like the times, follow the chosen
                        // direction.
                        int t1 = o1.getOnce_limit_up_count() == null ? 0 : o1.getOnce_limit_up_count();
                        int t2 = o2.getOnce_limit_up_count() == null ? 0 : o2.getOnce_limit_up_count();
                        return Integer.valueOf(t1).compareTo(t2) * order;
                    });
                    break;
                case 6:
                    Collections.sort(mData, (o1, o2) -> {
                        long t1 = o1.getOnce_limit_up_time() == null ? 0 : o1.getOnce_limit_up_time();
                        long t2 = o2.getOnce_limit_up_time() == null ? 0 : o2.getOnce_limit_up_time();
                        return Long.valueOf(t1).compareTo(t2) * order;
                    });
                    break;
                case 7:
                    Collections.sort(mData, (o1, o2) -> {
                        long t1 = o1.getLimit_down_time() == null ? 0 : o1.getLimit_down_time();
                        long t2 = o2.getLimit_down_time() == null ? 0 : o2.getLimit_down_time();
                        return Long.valueOf(t1).compareTo(t2) * order;
                    });
                    break;
                case 8:
                    Collections.sort(mData, (o1, o2) -> {
                        int t1 = o1.getOnce_limit_down_count() == null ? 0 : o1.getOnce_limit_down_count();
                        int t2 = o2.getOnce_limit_down_count() == null ? 0 : o2.getOnce_limit_down_count();
                        return Integer.valueOf(t1).compareTo(t2) * order;
                    });
                    break;
                case 9:
                    Collections.sort(mData, (o1, o2) -> {
                        long t1 = o1.getOnce_limit_down_time() == null ? 0 : o1.getOnce_limit_down_time();
                        long t2 = o2.getOnce_limit_down_time() == null ? 0 : o2.getOnce_limit_down_time();
                        return Long.valueOf(t1).compareTo(t2) * order;
                    });
                    break;
                case 10:
                    Collections.sort(mData, (o1, o2) -> {
                        if (o1.getOpen_percent() == null) {
                            return 1;
                        }
                        if (o2.getOpen_percent() == null) {
                            return -1;
                        }
                        return Double.compare(o1.getOpen_percent(), o2.getOpen_percent()) * order;
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception, such as a streak text that does not parse as a number, is printed and
            // swallowed, so the caller still goes on to refresh the table.
            ex.printStackTrace();
        }
    }
}
