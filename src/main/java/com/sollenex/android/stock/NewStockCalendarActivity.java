/*
 * Shows a calendar of new share offerings as a table with a fixed left column and a fixed header
 * row. onCreate picks colors for the theme, sets up the table and its adapter, sizes the columns
 * and requests data. requestNewStocks then switches between the table, an empty-data view and a
 * network-error view, and hands the list to the adapter. The adapter reads the parallel arrays
 * headerTitles and columnKeys, where index 0 is the fixed name and code column (column -1 in the
 * table) and the rest are the scrolling columns. Tapping a row opens an info page for that symbol.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.view.TableFixHeaders;

import java.util.ArrayList;

public class NewStockCalendarActivity extends BaseActivity {
    private Context context;

    private PullToRefreshTableFixHeaderView stockTable;
    private TableFixHeaders tableView;
    private View emptyContainer;
    private View networkErrorView;
    private View emptyDataView;

    private int textColor;
    private int backgroundColor;
    private int columnWidth;
    private int titleColumnWidth;
    private int headerHeight;

    private String[] headerTitles;
    /**
     * Keys run parallel to headerTitles by index; bindView reads both at column + 1.
     */
    private String[] columnKeys = new String[]{"symbol", "issprice", "lotwin_amount", "apply_end_date"};

    private ArrayList<NewStock> stocks = new ArrayList<>();
    private NewStockTableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_stock_calendar_list);
        final String TITLE = "新股日历";
        setTitle(TITLE);
        headerTitles = new String[]{"名称/代码", "招股价", "入场费", "认购截止"};

        // Colors are read once here, so they follow the theme that is active when the screen is
        // created.
        if (ThemeManager.getInstance().isNightMode()) {
            textColor = ResourceUtils.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtils.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtils.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtils.getColor(R.color.bg);
        }

        this.enableSwipeBackFromEdge();
        context = this;

        stockTable = (PullToRefreshTableFixHeaderView) findViewById(R.id.margin_list_view);
        stockTable.setBackgroundColor(backgroundColor);
        // Pull-to-refresh is disabled, so the refresh listener set below is not reached through a
        // pull gesture.
        stockTable.setPullToRefreshEnabled(false);
        emptyContainer = findViewById(R.id.empty_view_for_all);
        networkErrorView = emptyContainer.findViewById(R.id.network_error_ll);
        emptyDataView = emptyContainer.findViewById(R.id.empty_data_ll);


        tableView = (TableFixHeaders) stockTable.getRefreshableView();
        tableView.init();
        adapter = new NewStockTableAdapter(this);
        tableView.setAdapter(adapter);

        tableView.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders tableView, int row) {
                // Rows outside the adapter's list are ignored before anything is opened or
                // tracked.
                if (adapter.getStocks() == null || row < 0 || row >= adapter.getStocks().size()) {
                    return;
                }

                NewStock newStock = adapter.getStocks().get(row);
                if (newStock != null) {
                    // The info page path carries the row's symbol as a query value.
                    UrlOpener.open(UrlBuilder.buildUrl(String.format("/broker/newStockInfo?symbol=%s", newStock.getSymbol())), NewStockCalendarActivity.this);
                }
                // The event is sent for every in-range row, even when its entry is null.
                EventTracker.track(new TrackEvent(2801, 1));
            }
        });


        stockTable.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNewStocks();
            }
        });

        computeColumnWidths();
        requestNewStocks();
    }

    private void requestNewStocks() {
        ApiSession.getHttpClient().fetchNewStocks(new HostBoundRequest<ArrayList<NewStock>>(this) {
            @Override
            public void onResponse(ArrayList<NewStock> newStocks) {
                // Both a null and an empty result hide the table and show the empty-data view.
                if (newStocks == null) {
                    showEmptyView();
                    return;
                }

                if (newStocks.size() == 0) {
                    showEmptyView();
                    return;
                }

                // The table is made visible only when an earlier empty or error state had hidden
                // it.
                if (stockTable.getVisibility() == View.GONE) {
                    showTable();
                }

                stockTable.onRefreshComplete();
                // After this the activity and the adapter hold the same list instance.
                stocks = newStocks;
                adapter.setStocks(stocks);
                adapter.notifyDataSetChanged();

                // Keeps the current horizontal offset and returns to the top row.
                tableView.scrollTo(tableView.getActualScrollX(), 0);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Any failed request hides the table and shows the error view.
                showNetworkError();
            }
        });
    }

    /**
     * Each of these three methods shows exactly one of the table, the empty view and the error
     * view, and hides the other two.
     */
    private void showTable() {
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        stockTable.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        stockTable.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyDataView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        stockTable.setVisibility(View.GONE);
    }

    private void computeColumnWidths() {
        // Example: a 1080-pixel screen at density 3 gives a 450-pixel title column, and (1080 -
        // 450) / 3 = 210 pixels for each of the three other columns, which together fill the
        // width. Integer division drops any remainder.
        int screenWidth = DensityUtil.getScreenWidth(context);
        titleColumnWidth = (int) DensityUtil.dp2px(context, 150.0F);
        columnWidth = (screenWidth - titleColumnWidth) / 3;
        // getHeight returns this one value for the header and for every data row.
        headerHeight = (int) DensityUtil.dp2px(this, 50.0F);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    private class NewStockTableAdapter extends SampleTableAdapter {
        /**
         * getItemViewType returns these to tell header cells (row below 0) from data cells.
         */
        private int TYPE_HEADER = 0;
        private int TYPE_CONTENT = 1;

        private ArrayList<NewStock> stocks = new ArrayList<>();

        public NewStockTableAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return stocks.size();
        }

        @Override
        public int getColumnCount() {
            // One fewer than the titles, because the first title belongs to the fixed column at
            // index -1.
            return headerTitles.length - 1;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the fixed left column.
            if (column == -1) {
                return titleColumnWidth;
            } else {
                return columnWidth;
            }
        }

        @Override
        public int getHeight(int row) {
            return headerHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row < 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_CONTENT;
            }
        }
        @Override
        public int getViewTypeCount() {
            // we have two types -- header and content
            return 2;
        }
        @Override
        public int getLayoutResource(int row, int column) {
            return R.layout.margin_list_textview;
        }
        @Override
        public CharSequence getCellString(int row, int column) {
            return getCellText(row, column);
        }
        @Override
        public void bindView(View convertView, int row, int column) {
            int type = getItemViewType(row, column);
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.layout1);
            layout.setBackgroundColor(backgroundColor);
            TextView symbolTextView = (TextView) convertView.findViewById(R.id.item_symbol);

            String text = "";

            textView.setTextColor(Color.RED);
            if (type == TYPE_HEADER) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, (Activity) context));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(textColor);
            }

            // The fixed column is left aligned and shows the symbol line under the name for data
            // rows only; the other columns are right aligned without it.
            if (!isHeaderIndex(column)) {
                layout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                symbolTextView.setVisibility(View.GONE);
            } else {
                layout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                if (!isHeaderIndex(row)) {
                    symbolTextView.setVisibility(View.VISIBLE);
                } else {
                    symbolTextView.setVisibility(View.GONE);
                }
            }

            if (type == TYPE_HEADER) {
                // Column -1 maps to index 0, so the fixed column's header reads the first title
                // and key.
                String key = columnKeys[column + 1];
                text = headerTitles[column + 1];
                convertView.setTag(key);
            } else {
                // With no stocks the method returns before any text is set.
                if (stocks.size() == 0) {
                    return;
                }
                String key = columnKeys[column + 1];
                switch (key) {
                    case "issprice":
                        // Example: a range of 10.5 to 10.5 formats to equal strings and shows
                        // 10.50 on one line at size 17. A range of 10.5 to 12 shows 10.50 and
                        // 12.00 on two lines with a separator at size 14. Size and line mode are
                        // set in both branches because cell views are reused across rows.
                        String stockMin = String.format("%.2f", stocks.get(row).getIsspriceMin());
                        String stockMax = String.format("%.2f", stocks.get(row).getIsspriceMax());
                        if (TextUtils.equals(stockMin, stockMax)) {
                            textView.setSingleLine(true);
                            textView.setTextSize(17);
                            text = stockMin;
                        } else {
                            textView.setGravity(Gravity.RIGHT);
                            textView.setSingleLine(false);
                            textView.setTextSize(14);
                            text = stockMin + "\n" + "\uff5e" + stockMax;
                        }
                        break;
                    case "symbol":
                        // The name goes in the main text and the symbol in the second line, with a
                        // tag drawable at its left.
                        text = stocks.get(row).getName();
                        symbolTextView.setText(stocks.get(row).getSymbol());
                        Drawable d2 = ResourceUtils.getDrawable(R.drawable.tag_hk);
                        symbolTextView.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null);
                        symbolTextView.setCompoundDrawablePadding(10);
                        break;
                    case "lotwin_amount":
                        // The value is converted to double and truncated by the int cast, so
                        // 2525.7 shows as 2525.
                        int amount = (int)Double.valueOf(stocks.get(row).getLotwinAmount()).doubleValue();
                        text = String.valueOf(amount);
                        break;
                    case "apply_end_date":
                        text = DateUtil.formatDate(stocks.get(row).getApplyEndDate());
                        break;
                }
            }
            textView.setText(text);
        }

        /**
         * Keeps the given list by reference without copying; callers notify the adapter
         * afterwards.
         */
        public void setStocks(ArrayList<NewStock> stocks) {
            this.stocks = stocks;
        }

        public ArrayList<NewStock> getStocks() {
            return this.stocks;
        }

        /**
         * Also used for columns: -1 marks both the fixed header row and the fixed left column.
         */
        private boolean isHeaderIndex(int row) {
            return row == -1;
        }
        public String getCellText(int row, int column) {
            return "";
        }
    }
}
