/*
 * Shows a sortable, paged table of block trades for one trading day, along with summary figures
 * for that day. Startup fetches the list of available dates, selects the first one, and requests
 * page 1 of deals. Every later reload goes through loadBigDeals, using the shared pageNo,
 * sortField, sortOrder and selectedDate fields; reloads come from pull-to-refresh, a header tap, a
 * date choice or scroll paging. A response replaces or extends the activity's items list, which
 * the inner adapter reads when binding cells, and a sequence counter drops responses from
 * superseded requests. A row tap opens the detail screen for that stock, and a bottom wheel dialog
 * changes the date.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.BottomDialog;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.common.widget.wheel.view.WheelLoopView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.adapter.WheelStringAdapter;
import com.sollenex.android.stock.model.HSBigDealBean;
import com.sollenex.android.stock.model.HSBigDealDateListBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.TableFixHeaders;

import java.util.ArrayList;

/**
 * <p>
 * Description:大宗交易
 * </p>
 */
public class BigDealListActivity extends BaseActivity implements View.OnClickListener {

    private BottomDialog datePickerDialog;
    private PullToRefreshTableFixHeaderView refreshView;
    private View emptyView;
    private TableFixHeaders tableView;
    private BigDealTableAdapter adapter;
    private Context context;
    /**
     * Holds the dates returned by loadDateList; it is null until that response arrives, and the
     * date dialog then leaves its wheel empty.
     */
    private HSBigDealDateListBean dateListBean;
    /**
     * Date sent with every deals request; it is null until the date list loads and stays null if
     * that list is empty.
     */
    private Long selectedDate;

    private int backgroundColor;
    private int textColor;
    private int firstColumnWidth;
    /**
     * A key from columnKeys used for server-side sorting; onCreate starts it at premium.
     */
    private String sortField;
    /**
     * Holds "asc" or "desc" and is flipped by header taps.
     */
    private String sortOrder;
    /**
     * Indexed like columnKeys, so index 0 is the title of the fixed name column.
     */
    private String[] columnTitles;

    private int columnWidth;
    private int rowHeight;
    /**
     * Table column c maps to columnKeys[c + 1]. The fixed first column is c = -1 (symbol), and
     * scrolling columns 0 to 4 run from close to branch_name. The entries double as the field
     * names sent for sorting.
     */
    private String[] columnKeys = new String[]{"symbol", "close", "trans_price", "amount", "premium", "branch_name"};
    /**
     * Rows from every fetched page; page 1 replaces the list and later pages append to it. The
     * adapter holds this same list reference.
     */
    private ArrayList<HSBigDealBean.ItemsBean> items = new ArrayList<>();
    /**
     * 1-based page number of the latest deals request.
     */
    private int pageNo = 1;
    /**
     * Increased for every deals request; only the response of the latest request is applied.
     */
    private int requestSeq = 0;
    /**
     * Gate for scroll paging. It is cleared when the next page is requested and set again when the
     * request answers, so a burst of scroll events fires only one page load.
     */
    private boolean canLoadMore = false;
    private TextView actionTimeView;
    /**
     * Wheel position of selectedDate; 0 matches the first date, which loadDateList selects.
     */
    private int selectedDateIndex = 0;
    private TextView volumeView;
    private TextView changeToLastView;
    private TextView averagePremiumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        getSupportActionBar().hide();
        setContentView(R.layout.activity_big_deal_list);

        enableSwipeBackFromEdge();

        columnTitles = new String[]{"名称", "收盘价", "成交价", "成交额", "溢价率", "买方营业部/卖方营业部"};

        // Colors are fixed once here from the night-mode setting and reused by every cell binding.
        if (ThemeManager.getInstance().isNightMode()) {
            textColor = ResourceUtils.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtils.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtils.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtils.getColor(R.color.bg);
        }

        refreshView = findViewById(R.id.big_deal_list_view);
        refreshView.setBackgroundColor(backgroundColor);

        emptyView = findViewById(R.id.empty_view_for_all);

        tableView = (TableFixHeaders) refreshView.getRefreshableView();
        tableView.initLayout();
        adapter = new BigDealTableAdapter(this);
        tableView.setAdapter(adapter);
        tableView.setOnRowItemClickListener((parent, view) -> onRowClick(parent, view));
        refreshView.setOnRefreshListener(() -> {
            refreshData();
        });

        // The scroll callback drives paging through setActionBarBackground.
        tableView.setOnScrollChangeListener(isScroll -> setActionBarBackground(isScroll));

        initColumnWidths();

        actionTimeView = findViewById(R.id.big_deal_action_time);
        volumeView = findViewById(R.id.big_deal_volume);
        changeToLastView = findViewById(R.id.big_deal_change_to_last);
        averagePremiumView = findViewById(R.id.big_deal_average_premium);
        findViewById(R.id.big_deal_search_tv).setOnClickListener(this);
        findViewById(R.id.big_deal_action_time).setOnClickListener(this);

        View actionBar = findViewById(R.id.hs_big_deal_action_bar);
        actionBar.findViewById(R.id.hs_big_deal_action_back).setOnClickListener(this);
        actionBar.findViewById(R.id.hs_big_deal_action_search).setOnClickListener(this);

        // Default sort is premium (columnKeys[4]) descending; it is set before loadDateList so the
        // first deals request already uses it.
        sortField = columnKeys[4];
        sortOrder = "desc";
        loadDateList();
    }

    /**
     * The index comes from the table's row click; an index outside the loaded list is ignored. The
     * detail screen gets a Stock built from name and symbol, and the tap is tracked with the
     * symbol or an empty string.
     */
    private void onRowClick(TableFixHeaders parent, int view) {
        if (adapter.getItems() == null || view < 0 || view >= adapter.getItems().size()) {
            return;
        }

        HSBigDealBean.ItemsBean itemsBean = adapter.getItems().get(view);
        if (itemsBean != null) {
            Stock stock = new Stock(itemsBean.getName(), itemsBean.getSymbol());
            BigDealListDetailActivity.start(context, stock);
        }
        TrackEvent event = new TrackEvent(2808, 2);
        event.addProperty("symbol", itemsBean != null ? itemsBean.getSymbol() : "");
        EventTracker.track(event);
    }

    /**
     * Restarts at page 1 with the current date and sort, so the response replaces items instead of
     * appending.
     */
    private void refreshData() {
        pageNo = 1;
        loadBigDeals(selectedDate, sortField, sortOrder);
    }

    /**
     * Called from the table's scroll listener. When isScroll is true and canLoadMore allows it, it
     * advances pageNo and requests that page, clearing canLoadMore first so later scroll events
     * wait for the response.
     */
    private void setActionBarBackground(boolean isScroll) {
        if (isScroll && canLoadMore) {
            pageNo++;
            canLoadMore = false;
            loadBigDeals(selectedDate, sortField, sortOrder);
        }
    }

    /**
     * The fixed column is 80dp, and the remaining screen width is split evenly into four columns;
     * getColumnWidth gives the branch column its own 200dp, so the table scrolls sideways.
     * Example, if dp2px converts at density 3 on a 1080px screen: firstColumnWidth 240,
     * columnWidth (1080 - 240) / 4 = 210, rowHeight 150.
     */
    private void initColumnWidths() {
        int fullWidth = DensityUtil.getScreenWidth(this);
        firstColumnWidth = (int) DensityUtil.dp2px(this, 80);
        columnWidth = (fullWidth - firstColumnWidth) / 4;
        rowHeight = (int) DensityUtil.dp2px(this, 50);
    }

    /**
     * On success the first date becomes selectedDate and the first deals page loads. With no dates
     * the label shows "--" and no deals request is made. An error only shows a toast.
     */
    private void loadDateList() {
        ApiSession.getHttpClient().getBigDealDates(30, new HostBoundRequest<HSBigDealDateListBean>(this) {
            @Override
            public void onResponse(HSBigDealDateListBean hsBigDealDateListBean) {
                dateListBean = hsBigDealDateListBean;
                if (dateListBean != null && dateListBean.getItems() != null && dateListBean.getItems().size() > 0) {
                    selectedDate = dateListBean.getItems().get(0);
                    actionTimeView.setText(DateUtil.formatDate(selectedDate));
                    loadBigDeals(selectedDate, sortField, sortOrder);
                } else {
                    actionTimeView.setText("--");
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showException(e, true);
            }
        });
    }

    /**
     * Page size is 60. Only the latest request's response is applied, so pageNo still matches the
     * page it asked for.
     */
    private void loadBigDeals(Long date, String field, String order) {
        // Each call takes a new id, and the callbacks compare it with requestSeq. A slower earlier
        // response, for example one for an old sort order arriving after a header tap, is
        // therefore dropped.
        final int requestId = ++requestSeq;
        ApiSession.getHttpClient().getBigDeals(date, pageNo, 60, field, order, new HostBoundRequest<HSBigDealBean>(this) {
            @Override
            public void onResponse(HSBigDealBean hsBigDealBean) {
                if (requestId != requestSeq) {
                    return;
                }
                // A null body always shows the empty view, and so does an empty page 1. An empty
                // later page shows it only when nothing has loaded yet; otherwise it falls through
                // and appends nothing.
                if (hsBigDealBean == null) {
                    showEmptyView();
                    return;
                } else if (pageNo == 1) {
                    if (hsBigDealBean.getItems().size() == 0) {
                        showEmptyView();
                        return;
                    }
                } else if (hsBigDealBean.getItems().size() == 0 && items.size() == 0) {
                    showEmptyView();
                    return;
                }

                if (pageNo == 1) {
                    // Page 1 takes the response's list object itself, cast to ArrayList, and later
                    // pages append into that object.
                    items = (ArrayList<HSBigDealBean.ItemsBean>) hsBigDealBean.getItems();
                    refreshView.onRefreshComplete();
                } else {
                    items.addAll(hsBigDealBean.getItems());
                }
                // The adapter now points to the same list as items, so later appends reach it too.
                adapter.setItems(items);
                // Summary figures are refreshed from every response, page 1 or later. A null value
                // shows "--" in the flat color; otherwise the color comes from getChangeColor for
                // that value.
                volumeView.setText(hsBigDealBean.getTotal_amount() == null ? "--" : NumberFormatter.formatMoneyNullable(hsBigDealBean.getTotal_amount()));
                volumeView.setTextColor(hsBigDealBean.getTotal_amount() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(hsBigDealBean.getTotal_amount()));

                changeToLastView.setText(hsBigDealBean.getAmount_percent() == null ? "--" : NumberFormatter.formatPercentBoxed(hsBigDealBean.getAmount_percent(), 2));
                changeToLastView.setTextColor(hsBigDealBean.getAmount_percent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(hsBigDealBean.getAmount_percent()));

                averagePremiumView.setText(hsBigDealBean.getAvg_premium() == null ? "--" : NumberFormatter.formatPercentBoxed(hsBigDealBean.getAvg_premium(), 2));
                averagePremiumView.setTextColor(hsBigDealBean.getAvg_premium() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(hsBigDealBean.getAvg_premium()));

                adapter.notifyDataSetChanged();
                showTableView();
                // Scroll paging is re-enabled only after the new rows are bound.
                canLoadMore = true;
                // Page 1 jumps to the top while keeping the horizontal offset; later pages keep
                // both offsets so appended rows don't move the view.
                if (pageNo == 1) {
                    tableView.scrollTo(tableView.getActualScrollX(), 0);
                } else {
                    tableView.scrollTo(tableView.getActualScrollX(), tableView.getActualScrollY());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // The toast appears even for a superseded request; the state changes below apply
                // only to the latest one.
                ToastUtil.showException(e, true);
                if (requestId != requestSeq) {
                    return;
                }
                refreshView.onRefreshComplete();
                // A failed later page steps pageNo back so the next scroll retries the same page;
                // page 1 is left as it is.
                if (pageNo > 1) {
                    pageNo--;
                }
                canLoadMore = true;
            }
        });
    }

    /**
     * Adapter for TableFixHeaders. Row -1 is the header row and column -1 is the fixed name
     * column, so cell (r, c) shows field columnKeys[c + 1] of row r. Row counts come from its own
     * items reference, set from the activity, while bindCell reads the activity's items list.
     */
    private class BigDealTableAdapter extends SampleTableAdapter {
        private int headerType = 0;
        private int itemType = 1;
        private ArrayList<HSBigDealBean.ItemsBean> items;

        @Override
        public CharSequence getCellText(int row, int column) {
            return getDefaultCellText(row, column);
        }

        public BigDealTableAdapter(Context context) {
            super(context);
            items = new ArrayList<>();
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            // Five scrolling columns; the first entry of columnTitles belongs to the fixed column
            // -1.
            return columnTitles.length - 1;
        }

        @Override
        public int getColumnWidth(int column) {
            // Column 4 is the buyer/seller branch column and is widened to fit two branch names.
            if (column == -1) {
                return firstColumnWidth;
            } else if (column == 4) {
                return (int) DensityUtil.dp2px(BigDealListActivity.this, 200);
            } else {
                return columnWidth;
            }
        }

        @Override
        public int getRowHeight(int row) {
            return rowHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row < 0) {
                return headerType;
            } else {
                return itemType;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getLayoutId(int row, int column) {
            return R.layout.big_deal_textview;
        }

        /**
         * Cells are recycled, so each call resets size, color, gravity and the second line's
         * visibility for the cell's position.
         */
        @Override
        public void bindCell(View convertView, int row, int column) {
            int itemType = getItemViewType(row, column);

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            LinearLayout layout = convertView.findViewById(R.id.layout1);
            LinearLayout textViewLayput = convertView.findViewById(R.id.text1_layout);
            layout.setBackgroundColor(backgroundColor);

            TextView nameTv = convertView.findViewById(R.id.item_symbol);

            if (itemType == headerType) {
                textView.setTextSize(14);
                textView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, BigDealListActivity.this));
            } else {
                textView.setTextSize(16);
                textView.setTextColor(textColor);
            }

            // Only the fixed column (name with symbol below) and the branch column (buyer above
            // seller) show the second text line in data rows. Numeric columns are right-aligned
            // and hide that line.
            if (!isRowHeaderColumn(column)) {
                layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                nameTv.setVisibility(View.GONE);
            } else {
                if (!isRowHeaderColumn(row)) {
                    nameTv.setVisibility(View.VISIBLE);
                }
            }

            if (column == 4 && row != -1) {
                nameTv.setVisibility(View.VISIBLE);
            }

            // 排序icon
            if (isRowHeaderColumn(row)) {
                textView.setCompoundDrawablePadding(5);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default, BigDealListActivity.this), null);
                if (TextUtils.equals(sortField, columnKeys[column + 1])) {
                    if (sortOrder.equals("asc")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_up, BigDealListActivity.this), null);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_down, BigDealListActivity.this), null);
                    }
                }
                if (column == -1 | column == 4) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            // A header cell stores its field key as the view tag, which onHeaderClick reads back.
            if (itemType == headerType) {
                String field = columnKeys[column + 1];
                textView.setText(columnTitles[column + 1]);
                textView.setTextSize(14);
                convertView.setTag(field);
                convertView.setOnClickListener(v -> onHeaderClick(column, textView, v));
            } else {
                // Guards binding before any deals have loaded.
                if (BigDealListActivity.this.items.size() == 0) {
                    return;
                }
                switch (columnKeys[column + 1]) {
                    case "symbol":
                        if (TextUtils.isEmpty(BigDealListActivity.this.items.get(row).getName())) {
                            textView.setText("--");
                        } else {
                            textView.setText(BigDealListActivity.this.items.get(row).getName());
                        }
                        if (TextUtils.isEmpty(BigDealListActivity.this.items.get(row).getSymbol())) {
                            nameTv.setText("--");
                        } else {
                            nameTv.setText(BigDealListActivity.this.items.get(row).getSymbol());
                        }
                        break;
                    case "close":
                        // Prices are formatted with each row's own tick size.
                        textView.setText(PriceFormatter.formatPrice(BigDealListActivity.this.items.get(row).getTick_size(), BigDealListActivity.this.items.get(row).getClose()));
                        break;
                    case "trans_price":
                        textView.setText(PriceFormatter.formatPrice(BigDealListActivity.this.items.get(row).getTick_size(), BigDealListActivity.this.items.get(row).getTrans_price()));
                        break;
                    case "amount":
                        textView.setText(NumberFormatter.formatMoneyNullable(BigDealListActivity.this.items.get(row).getAmount()));
                        break;
                    case "premium":
                        textView.setText(NumberFormatter.formatPercentBoxed(BigDealListActivity.this.items.get(row).getPremium(), 2));
                        textView.setTextColor(BigDealListActivity.this.items.get(row).getPremium() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(BigDealListActivity.this.items.get(row).getPremium()));
                        break;
                    case "branch_name":
                        // The buyer branch goes on the top line in the up color and the seller
                        // branch below it in the down color.
                        textView.setText(BigDealListActivity.this.items.get(row).getBuyBranchName());
                        textView.setTextColor(StockColorScheme.getInstance().getUpColor());

                        nameTv.setText(BigDealListActivity.this.items.get(row).getSellBranchName());
                        nameTv.setTextColor(StockColorScheme.getInstance().getDownColor());

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        textViewLayput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                }
            }
        }

        /**
         * Tapping the current sort column flips its order, and tapping another column starts it at
         * desc. Example: with premium desc, a tap on premium gives asc, and a tap on amount then
         * gives amount desc. The fixed name column is ignored. The tapped header's icon changes at
         * once, and the reload restarts at page 1.
         */
        private void onHeaderClick(int column, TextView nameTv, View v) {
            if (column == -1) {
                return;
            }

            String field = v.getTag().toString();
            if (TextUtils.equals(sortField, field)) {
                sortOrder = "asc".equals(sortOrder) ? "desc" : "asc";
            } else {
                sortOrder = "desc";
            }

            sortField = field;

            updateSortIcon(sortOrder, nameTv);
            //刷新列表
            pageNo = 1;
            loadBigDeals(selectedDate, sortField, "desc".equals(sortOrder) ? "desc" : "asc");
            // Rebinds the headers so the other columns fall back to the neutral icon.
            notifyDataSetChanged();
        }

        /**
         * Stores the reference rather than a copy, so the activity's later appends show up here.
         */
        public void setItems(ArrayList<HSBigDealBean.ItemsBean> items) {
            this.items = items;
        }

        public ArrayList<HSBigDealBean.ItemsBean> getItems() {
            return items;
        }

        private boolean isRowHeaderColumn(int column) {
            return column == -1;
        }

        /**
         * Text is set in bindCell, so the generic cell text is always empty.
         */
        public String getDefaultCellText(int row, int column) {
            return "";
        }
    }

    /**
     * Also ends any running pull-to-refresh, because empty responses return before the normal
     * completion call.
     */
    public void showEmptyView() {
        refreshView.onRefreshComplete();
        refreshView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showTableView() {
        refreshView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Handles the action bar's back and search buttons, the date label and the search field; the
     * action bar search opens a web page and is tracked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hs_big_deal_action_back:
                finish();
                break;
            case R.id.hs_big_deal_action_search:
                UrlOpener.open("https://stocks.example/stock/blockTrade", this);
                EventTracker.track(new TrackEvent(2808, 3));
                break;
            case R.id.big_deal_action_time:
                showDatePicker();
                break;
            case R.id.big_deal_search_tv:
                openSearch();
                break;
        }
    }

    /**
     * A new dialog is built on every open, and any earlier one is dismissed first so only one is
     * ever showing.
     */
    public void showDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }

        datePickerDialog = new BottomDialog(this, R.style.BottomSheetEdit);

        View contentView = View.inflate(this, R.layout.hs_big_deal_dialog, null);
        initDialogView(contentView);
        datePickerDialog.setContentView(contentView);
        datePickerDialog.setDraggable(false);
        datePickerDialog.show();
    }

    /**
     * Fills a non-cyclic wheel with formatted dates in the same order as dateListBean, so a wheel
     * index is also an index into that list. If the dates haven't loaded yet, the wheel stays
     * empty.
     */
    private void initDialogView(View contentView) {
        TextView tvOk = contentView.findViewById(R.id.tv_strategy_dialog_ok);
        TextView tvCancle = contentView.findViewById(R.id.tv_strategy_dialog_cancel);
        WheelLoopView wvSelect = contentView.findViewById(R.id.wv_select);

        wvSelect.setCyclic(false);

        if (dateListBean != null) {
            ArrayList<String> dateList = new ArrayList<>();
            for (int i = 0; i < dateListBean.getItems().size(); i++) {
                dateList.add(DateUtil.formatDate(dateListBean.getItems().get(i)));
            }
            wvSelect.setAdapter(new WheelStringAdapter(dateList));
            wvSelect.setCurrentItem(selectedDateIndex);
        }

        tvOk.setOnClickListener(v -> onDateConfirmed(wvSelect, v));
        tvCancle.setOnClickListener(v -> onDateCancel(v));
    }

    private void onDateConfirmed(WheelLoopView wheel, View v) {
        // Reloads only when dates exist. The wheel position selects the date and is kept, so the
        // dialog reopens there; deals restart at page 1. Both confirm and cancel close the dialog
        // and are tracked with their state.
        if (dateListBean != null && dateListBean.getItems() != null && dateListBean.getItems_size() > 0) {
            Long date = dateListBean.getItems().get(wheel.getCurrentItem());
            selectedDateIndex = wheel.getCurrentItem();
            selectedDate = date;
            actionTimeView.setText(DateUtil.formatDate(date));
            pageNo = 1;
            loadBigDeals(date, sortField, sortOrder);
        }
        dismissDatePicker();

        TrackEvent event = new TrackEvent(2808, 4);
        event.addProperty("state", "确定");
        EventTracker.track(event);
    }

    private void onDateCancel(View v) {
        dismissDatePicker();

        TrackEvent event = new TrackEvent(2808, 4);
        event.addProperty("state", "取消");
        EventTracker.track(event);
    }

    /**
     * Dismisses the dialog but keeps the reference; showDatePicker drops it on the next open.
     */
    public void dismissDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    private void openSearch() {
        Intent intent = new Intent(BigDealListActivity.this, HSBigDealSearchStockActivity.class);
        startActivity(intent);
    }

    /**
     * Night mode uses the night style; otherwise the base theme applies.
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
     * Sets only the up or down icon on the given header; any value other than "asc" counts as
     * descending.
     */
    private void updateSortIcon(String sortOrder, TextView nameTv) {
        Drawable drawableEnd;
        if ("asc".equals(sortOrder)) {
            drawableEnd = ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_up, this);
        } else {
            drawableEnd = ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_down, this);
        }
        nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEnd, null);
    }
}
