/*
 * Lists the historical net values of the fund whose code arrives in the "code" extra, one page at
 * a time with pull-to-refresh. loadPage asks ApiSession's HTTP client for a page. On a successful
 * result it updates currentPage from the response and appends the parsed NavHistoryItem list to
 * navItems. NavHistoryAdapter draws a column-title row at position 0 and maps each later position
 * to navItems at position minus 1, so the header exists without being stored in the list.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.fund.NavHistoryItem;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class FundNavHistoryActivity extends BaseActivity {

    final String pageType = "fund";
    String fundCode;

    /**
     * Page last reported by the server, starting at 1; each pull requests the page after it.
     */
    int currentPage = 1;
    PullToRefreshListView refreshList;

    /**
     * Holds fund rows only; the header row is supplied by the adapter.
     */
    List<NavHistoryItem> navItems = new ArrayList<>();

    NavHistoryAdapter historyAdapter;

    StockColorScheme colorHelper = StockColorScheme.getInstance();

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fundCode = getIntent().getStringExtra("code");
        setTitle("历史净值");
        refreshList = new PullToRefreshListView(this, 2);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(currentPage + 1);
            }
        });

        ListView listView = refreshList.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        historyAdapter = new NavHistoryAdapter();
        listView.setAdapter(historyAdapter);
        loadPage(currentPage);
        setContentView(refreshList);
    }

    void loadPage(int page) {
        // Its return value is unused; the call comes before the static getHttpClient lookup.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().requestNavHistory(fundCode, page, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Stops the pull indicator before parsing, whatever the result code.
                refreshList.onRefreshComplete();

                JsonObject rootObj = jsonObject;
                // Rows change only when result_code is 0; other responses leave the list as it
                // was.
                if (rootObj.has("result_code") && rootObj.get("result_code").getAsInt() == 0) {
                    JsonObject dataObj = rootObj.get("data").getAsJsonObject();
                    if (dataObj.has("current_page")) {
                        currentPage = dataObj.get("current_page").getAsInt();
                    }
                    List<NavHistoryItem> items = GsonUtil.getGson().fromJson(dataObj.get("items"), new TypeToken<ArrayList<NavHistoryItem>>() {
                    }.getType());
                    // Page 1 replaces the list, so a reload from the first page does not duplicate
                    // rows; later pages append.
                    if (currentPage == 1) {
                        navItems.clear();
                    }
                    navItems.addAll(items);
                    historyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger2.debug(pageType, e.getLocalizedMessage());
                // Failures are logged under pageType and the list stays as it was.
                refreshList.onRefreshComplete();
            }
        });
    }

    public class NavHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra position for the header row, so the count is 1 and the header shows even
            // before any data arrives.
            return navItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Header and data rows share the fund_history_item layout, so any recycled view can be
            // rebound to either kind.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fund_history_item, parent, false);
            } else {
                view = convertView;
            }
            bindRow(position, view);
            return view;
        }

        /**
         * Sets every color, text and line visibility on each call, because a recycled view may
         * carry state from the other kind of row. Example: a view that was the header still has
         * its line visible until the data branch hides it.
         */
        void bindRow(int position, View view) {
            if (position == 0) {
                ((TextView) view.findViewById(R.id.date)).setTextColor(view.getResources().getColor(R.color.blk_level1));
                ((TextView) view.findViewById(R.id.date)).setText("日期");
                ((TextView) view.findViewById(R.id.nav)).setText("净值");
                ((TextView) view.findViewById(R.id.nav)).setTextColor(view.getResources().getColor(R.color.blk_level1));
                ((TextView) view.findViewById(R.id.gain)).setText("日涨幅");
                ((TextView) view.findViewById(R.id.gain)).setTextColor(view.getResources().getColor(R.color.blk_level1));
                // The line under the header is turned on here and turned off for data rows below.
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            } else {
                // Shifted by one because position 0 is the header and is not stored in navItems.
                NavHistoryItem item = navItems.get(position - 1);
                ((TextView) view.findViewById(R.id.date)).setTextColor(view.getResources().getColor(R.color.blk_level2));
                ((TextView) view.findViewById(R.id.date)).setText(item.date);
                ((TextView) view.findViewById(R.id.nav)).setText(item.nav);
                ((TextView) view.findViewById(R.id.nav)).setTextColor(view.getResources().getColor(R.color.blk_level2));
                // percentage is numeric text, or empty/null when there is no change yet (shown as
                // "--"). For example, "-1.5" shows "-1.50%" and "2" shows "+2.00%".
                if (item.percentage == null || item.percentage.trim().isEmpty()) {
                    ((TextView) view.findViewById(R.id.gain)).setText("--");
                    ((TextView) view.findViewById(R.id.gain)).setTextColor(colorHelper.getChangeColor(0d));
                } else {
                    Double percent = Double.valueOf(item.percentage);
                    // Zero and negative values get no prefix; the minus sign comes from the
                    // formatted number itself.
                    String unit = percent > 0 ? "+" : "";
                    ((TextView) view.findViewById(R.id.gain)).setText(unit + String.format("%.2f", percent) + "%");

                    ((TextView) view.findViewById(R.id.gain)).setTextColor(colorHelper.getChangeColor(percent));
                }
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }
        }

    }
}
