/*
 * Shows one stock's capital-flow history in a refreshable scroll table. start passes the
 * StockQuote in. onCreate builds the table around a CapitalFlowTableAdapter that shares the
 * history list, then loadHistory fetches DAYS days for the symbol and refills that list from the
 * response's data.items. Load-more is turned off, so that single request fills the whole list.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.CapitalFlowTableAdapter;
import com.sollenex.android.stock.model.CapitalHistoryItem;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One stock's daily capital flows: close, change and the net inflows by order size, newest first.
 */
public class StockCapitalFlowListActivity extends BaseActivity {
    private static final String EXTRA_QUOTE = "extra_stock";
    /**
     * The number of days asked for in the one request.
     */
    private static final int DAYS = 100;

    private StockQuote quote;
    private final List<CapitalHistoryItem> history = new ArrayList<>();
    private RefreshableScrollTable table;

    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, StockCapitalFlowListActivity.class);
        intent.putExtra(EXTRA_QUOTE, quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quote = getIntent().getParcelableExtra(EXTRA_QUOTE);
        // Without a quote there is no symbol to load, so the screen closes at once.
        if (quote == null) {
            finish();
            return;
        }
        setTitle(getString(R.string.k_capital_flow_title, quote.name));
        table = new RefreshableScrollTable(this);
        setContentView(table);
        // Only one request is made, so paging is turned off.
        table.getSmartRefreshLayout().setEnableLoadMore(false);
        // The adapter holds this same history list; loadHistory changes that list in place and
        // then notifies the table, and never replaces it.
        table.setTableAdapter(new CapitalFlowTableAdapter(quote, history));
        loadHistory();
    }

    private void loadHistory() {
        table.showLoading();
        getHttpClient().getCapitalHistory(quote.symbol, DAYS, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                table.finishLoading();
                // Cleared before parsing, so a response without items leaves the table empty and
                // shows the empty view.
                history.clear();
                JsonElement data = result == null ? null : result.get("data");
                // Items are read only when data is an object with an "items" key; anything else
                // counts as no rows.
                if (data != null && data.isJsonObject() && data.getAsJsonObject().has("items")) {
                    // Gson maps the array to CapitalHistoryItem objects and can return null for a
                    // JSON null, hence the check below.
                    List<CapitalHistoryItem> items = GsonUtil.getGson().fromJson(data.getAsJsonObject().get("items"),
                            new TypeToken<List<CapitalHistoryItem>>() {
                            }.getType());
                    if (items != null) {
                        history.addAll(items);
                    }
                }
                table.notifyDataChanged();
                table.showEmptyView(history.isEmpty());
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                table.finishLoading();
                // On failure the rows from an earlier load stay; the empty view shows only if
                // there were none.
                table.showEmptyView(history.isEmpty());
                ToastUtil.showError(error);
            }
        });
    }
}
