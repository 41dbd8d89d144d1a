/*
 * Lists the user's saved screener strategies in a ListView backed by the strategies field, which
 * is reloaded from the server on every onResume so strategies created or changed on other screens
 * show on return. onCreate wires the list, the empty view and the create button; loadStrategies
 * replaces the list contents and toggles the empty view. StrategyAdapter reads straight from the
 * same list, so notifyDataSetChanged must follow each change to it. Tapping a row opens
 * StockSelectorResultActivity with that strategy's category, id, ext and name.
 */
package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockselector.bean.FavoriteStrategyData;

import java.util.ArrayList;

/**
 * The user's saved screener strategies of one market ("cn", "hk" or "us"; all markets when none
 * is given). A strategy opens its results; the button creates a new one.
 */
public class StockSelectorListActivity extends BaseActivity {
    /**
     * Market filter from the intent extra; null when the screen was opened through start(), which
     * puts no extra.
     */
    private String category;
    /**
     * Shared by the adapter and the row click listener; adapter positions index it directly, so it
     * must only change on the main thread followed by notifyDataSetChanged.
     */
    private final ArrayList<FavoriteStrategyData> strategies = new ArrayList<>();
    private StrategyAdapter adapter;
    private View emptyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, StockSelectorListActivity.class));
    }

    public static void startWithCategory(Context context, String category) {
        Intent intent = new Intent(context, StockSelectorListActivity.class);
        // This key must match the one onCreate reads back.
        intent.putExtra("categoty", category);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_selector_list);
        setTitle(R.string.k_stock_selector_title);
        category = getIntent().getStringExtra("categoty");
        ListView listView = (ListView) findViewById(R.id.strategy_list);
        emptyView = findViewById(R.id.strategy_empty);
        adapter = new StrategyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes strategies directly, because the list has no header views
                // and getItemId is the position.
                FavoriteStrategyData data = strategies.get(position);
                // Only these four fields of the tapped strategy are handed to the result screen.
                StockSelectorResultActivity.startFromCache(StockSelectorListActivity.this, data.category, data.id, data.ext, data.fav_name);
            }
        });
        findViewById(R.id.strategy_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a market the new strategy starts on the A-share tab.
                CreatStrategyActivity.startWithNoCategoryCreate(StockSelectorListActivity.this,
                        category == null ? "cn" : category, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate means each return to this screen refetches the list.
        loadStrategies();
    }

    private void loadStrategies() {
        // A null category is sent as an empty string.
        getHttpClient().fetchScreenerStrategies(category == null ? "" : category, new HostBoundRequest<ArrayList<FavoriteStrategyData>>(this) {
            @Override
            public void onResponse(ArrayList<FavoriteStrategyData> result) {
                // Clearing first means a null result empties the list instead of keeping stale
                // rows.
                strategies.clear();
                if (result != null) {
                    strategies.addAll(result);
                }
                adapter.notifyDataSetChanged();
                // Checked after the refill, so the empty view shows exactly when the server
                // returned no strategies.
                emptyView.setVisibility(strategies.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showError(error);
                // On failure the earlier rows stay; the empty view appears only if nothing had
                // been loaded before.
                emptyView.setVisibility(strategies.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Reads every row from the activity's strategies list, so its count always matches that list.
     */
    private class StrategyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return strategies.size();
        }

        @Override
        public FavoriteStrategyData getItem(int position) {
            return strategies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; both text views are set on every call, so a reused row never
            // keeps another strategy's text.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_stock_selector_strategy, parent, false);
            }
            FavoriteStrategyData data = getItem(position);
            ((TextView) convertView.findViewById(R.id.strategy_name)).setText(data.fav_name);
            ((TextView) convertView.findViewById(R.id.strategy_desc)).setText(StrategyHelper.getStrategyDescription(data));
            return convertView;
        }
    }
}
