/*
 * Builds a scrollable, pull-to-refresh ranking table of industry groups and keeps its rows and
 * sort state in step with one server request. The constructor picks the column-to-field map from
 * the industry type, creates the table and adapter around a shared item list, then starts a pull
 * refresh. The refresh listener, refresh() and header clicks all end in fetchData, which requests
 * the whole ranking by the current key and order and refills the list in place. Header clicks
 * compute the next order before changing the key, and row clicks open the chosen industry's own
 * ranking screen.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ClickUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.adapter.IndustryTableAdapter;
import com.sollenex.android.stock.fragment.QuoteCenterIndustryTableFragment;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustryRankTable {
    private Context context;
    private QuoteCenterIndustryTableFragment fragment;
    private IndustryTableAdapter adapter;
    private RefreshableScrollTable table;
    private SNBTipsView tipsView;
    /**
     * Selects which column layout initSortFields builds, and is sent unchanged with every request.
     */
    private String industryType;
    private String sortKey;
    /**
     * The order given at construction. It is restored whenever a different column is chosen or the
     * current order is neither "asc" nor "desc".
     */
    private final String defaultOrder;
    private String sortOrder;
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled,
     * never reassigned.
     */
    private List<IndustryItem> items;
    /**
     * Pairs of column index and the server sort field for that column; lookups in both directions
     * scan it linearly.
     */
    private List<Map.Entry<Integer, String>> sortFields;
    // Columns whose header click keeps the current sort order.
    private int[] sortColumns;

    private View rootView = null;

    public View getRootView() {
        return rootView;
    }

    /**
     * Order matters: the sort fields and item list must exist before initTable builds the adapter
     * from them, and the table must exist before autoRefresh can start the first load.
     */
    public IndustryRankTable(QuoteCenterIndustryTableFragment fragment, String type, String sortKey, String order) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.industryType = type;
        this.sortKey = sortKey;
        this.sortOrder = order;
        this.defaultOrder = order;
        initSortFields();
        initTable();
        autoRefresh();
    }

    /**
     * Shows the layout's refresh indicator and loads through refreshListener, unlike refresh(),
     * which requests directly with no pull animation.
     */
    public void autoRefresh() {
        table.getSmartRefreshLayout().autoRefresh();
    }

    public void refresh() {
        fetchData(true);
    }

    private void initSortFields() {
        items = new ArrayList<>();
        sortFields = new ArrayList<>();
        // The two layouts differ only by the "insuboutl" column at index 1, so every later field
        // sits one column further right: "percent" is column 2 in the first layout and column 1 in
        // the second. An unlisted type leaves the map empty.
        switch (industryType) {
            case "SW2014":
            case "0003":
            case "AREA":
                sortFields.add(new AbstractMap.SimpleEntry(0, "name"));
                sortFields.add(new AbstractMap.SimpleEntry(1, "insuboutl"));
                sortFields.add(new AbstractMap.SimpleEntry(2, "percent"));
                sortFields.add(new AbstractMap.SimpleEntry(3, "top_stock_name"));
                sortFields.add(new AbstractMap.SimpleEntry(4, "rise_count"));
                sortFields.add(new AbstractMap.SimpleEntry(5, "turnover_rate"));
                sortFields.add(new AbstractMap.SimpleEntry(6, "percent5d"));
                sortFields.add(new AbstractMap.SimpleEntry(7, "percent5m"));
                sortFields.add(new AbstractMap.SimpleEntry(8, "volume_ratio"));
                break;
            case "GICS":
            case "0004":
            case "HS":
                sortFields.add(new AbstractMap.SimpleEntry(0, "name"));
                sortFields.add(new AbstractMap.SimpleEntry(1, "percent"));
                sortFields.add(new AbstractMap.SimpleEntry(2, "top_stock_name"));
                sortFields.add(new AbstractMap.SimpleEntry(3, "rise_count"));
                sortFields.add(new AbstractMap.SimpleEntry(4, "turnover_rate"));
                sortFields.add(new AbstractMap.SimpleEntry(5, "percent5d"));
                sortFields.add(new AbstractMap.SimpleEntry(6, "percent5m"));
                sortFields.add(new AbstractMap.SimpleEntry(7, "volume_ratio"));
                break;
        }
        // Column 0 and the "top_stock_name" column keep the order on header click. If that field
        // is absent, getSortIndex's fallback makes column 1 the second entry.
        sortColumns = new int[2];
        sortColumns[0] = 0;
        sortColumns[1] = getSortIndex("top_stock_name");
    }

    private void initTable() {
        table = new RefreshableScrollTable(context);
        addDivider(table);
        table.getSmartRefreshLayout().setEnableLoadMore(false);
        table.getSmartRefreshLayout().setOnRefreshListener(refreshListener);
        table.getSmartRefreshLayout().setBackgroundColor(DensityUtil.getAttrColor(R.attr.attr_background_color, context));

        table.setHeaderClickListener(headerClickListener);
        table.setRowClickListener(rowClickListener);
        // The adapter gets its highlighted column from the initial sortKey; for example, "percent"
        // gives column 2 for "SW2014".
        adapter = new IndustryTableAdapter(items, getSortIndex(sortKey), sortColumns, sortOrder, sortFields, context);
        table.setTableAdapter(adapter);

        rootView = table;
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            loadData();
        }
    };

    private void loadData() {
        fetchData(false);
    }

    /**
     * Page 1 with size 10000 asks for the whole ranking in one response, which is why load-more is
     * disabled on the layout. ApiSession.getOrCreateInstance() runs first so that getHttpClient
     * has a session to return.
     */
    private void fetchData(final boolean userActivity) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getIndustryRankList(1, 10000, industryType, sortKey, sortOrder, null, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Data is applied before finishRefresh so that the empty-state check sees the new
                // rows. On error the old rows stay and only the indicator stops.
                onDataLoaded(jsonObject, userActivity);
                finishRefresh();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                finishRefresh();
                ToastUtil.showToast(e);
            }
        });
    }

    /**
     * A null parse result leaves the table untouched. An empty list also keeps the previous rows,
     * because clearing happens only when new rows arrived; a non-empty list replaces them all.
     */
    private void onDataLoaded(JsonObject jsonObject, boolean isUserAction) {
        List<IndustryItem> rank = parseItems(jsonObject);
        if (rank == null) {
            return;
        }
        if (!rank.isEmpty()) {
            items.clear();
        }
        items.addAll(rank);
        table.notifyDataSetChanged();
        showTips();
    }

    /**
     * Converts twice. The Gson tree is serialized and reread with org.json to take the "data"
     * object, which Gson then maps to IndustryPlateBean, and each plate becomes an IndustryItem
     * through PriceFormatter. A missing "data" key throws JSONException, which is caught so that
     * an empty list is returned.
     */
    private List<IndustryItem> parseItems(JsonObject object) {
        if (object == null || object.isJsonNull()) {
            return null;
        } else {
            List<IndustryItem> items = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(object));
                jsonObject = jsonObject.getJSONObject("data");
                IndustryPlateBean result = new Gson().fromJson(String.valueOf(jsonObject), IndustryPlateBean.class);
                if (result != null && result.getItems() != null) {
                    List<IndustryPlateBean.IndustryPlate> data = result.getItems();
                    for (int i = 0; i < data.size(); i++) {
                        items.add(PriceFormatter.toIndustryItem(data.get(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return items;
        }
    }

    private void finishRefresh() {
        table.getSmartRefreshLayout().finishRefresh();
        updateEmptyState();
    }

    /**
     * The empty view follows the shared list. After a failed first load it shows; after a failed
     * later load the old rows stay visible.
     */
    private void updateEmptyState() {
        table.showEmptyView(items.isEmpty());
    }

    /**
     * Shows the swipe hint only when all three hold: a context exists, this table's root view tag
     * matches the fragment's current position, and the preference flag is still false. The tips
     * view is built once at the table's window location and reused afterwards.
     */
    private void showTips() {
        if (context == null) return;
        if (fragment.getCurrentPos() != (int) getRootView().getTag()) return;
        boolean hasShowTips = PreferenceHelper.getBoolean("quote_center_plate_list_tips", false, context);
        if (hasShowTips) return;
        if (tipsView == null) {
            int screenWidth = DensityUtil.getScreenWidth(context);
            int screenHeight = DensityUtil.getScreenHeight(context);

            int[] loc = new int[2];
            table.getLocationInWindow(loc);
            tipsView = new SNBTipsView(context, "quote_center_plate_list_tips",
                    "\u5de6\u53f3\u6ed1\u52a8\u53ef\u4ee5\u67e5\u770b\u66f4\u591a\u6570\u636e")
                    .setLocation(loc, (int) DensityUtil.dp2px(40), screenWidth / 4, screenHeight / 3);
        }
        tipsView.show();
    }

    /**
     * Returns the column index bound to a field name. It falls back to 1 when no entry matches,
     * including when the map is empty.
     */
    private int getSortIndex(String key) {
        for (Map.Entry<Integer, String> field : sortFields) {
            if (field.getValue().equals(key)) {
                return field.getKey();
            }
        }
        return 1;
    }

    private ScrollableTable.OnRowClickListener rowClickListener = new ScrollableTable.OnRowClickListener() {
        @Override
        public void onClick(int row) {
            // Clicks within 1000 of the previous one, as ClickUtil measures it, are ignored. The
            // size check guards against a row index left over from a list that has since shrunk.
            if (ClickUtil.isFastClick(1000)) {
                return;
            }
            if (row >= items.size() || context == null) {
                return;
            }
            IndustryItem industryItem = items.get(row);
            if (industryItem != null) {
                StockRankMoreTableActivity.startIndustryRank(context, industryItem.getIndCode(), industryItem.getIndName(), industryItem.getIndClass());
            }
        }
    };

    private ScrollableTable.OnHeaderClickListener headerClickListener = new ScrollableTable.OnHeaderClickListener() {
        @Override
        public void onClick(int column, View header) {
            // nextSortOrder must run before updateSortKey, because it compares the clicked column
            // with the old key's column to choose between toggling and resetting. The adapter and
            // header are updated at once, without waiting for the response.
            nextSortOrder(column);
            updateSortKey(column);
            loadData();
            adapter.setSortState(getSortIndex(sortKey), sortOrder);
            table.updateHeader();
        }
    };

    private void updateSortKey(int column) {
        for (Map.Entry<Integer, String> entry : sortFields) {
            if (entry.getKey() == column) {
                sortKey = entry.getValue();
                break;
            }
        }
    }

    /**
     * Example for "SW2014" with key "percent" (column 2) and "desc": clicking column 2 gives
     * "asc", and clicking column 5 gives the default order. Clicking column 0 or 3 returns "desc"
     * unchanged, although updateSortKey still moves the key to that column.
     */
    public String nextSortOrder(int column) {
        if (sortColumns != null) {
            for (int index : sortColumns) {
                if (index == column) {
                    return sortOrder;
                }
            }
        }

        if (getSortIndex(sortKey) == column) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = defaultOrder;
            }
        } else {
            sortOrder = defaultOrder;
        }
        return sortOrder;
    }

    /**
     * Draws a one-pixel rectangle in the toolbar line colour between rows through a vertical
     * DividerItemDecoration.
     */
    private void addDivider(RefreshableScrollTable table) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, context));

        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(shapeDrawable);

        table.addItemDecoration(decoration);
    }
}
