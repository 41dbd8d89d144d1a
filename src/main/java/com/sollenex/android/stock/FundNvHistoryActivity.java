/*
 * Shows a fund's history of unit net values as a list of dates and values, each row with a bar
 * whose width is scaled against the largest value. onCreate reads the fund symbol from the
 * launching intent and requests all net values. When the response arrives, loadHistory refills
 * historyValues, tracks the maximum value and notifies HistoryAdapter. getView then sizes each
 * row's bar using that shared maximum, so the maximum must be set before the adapter is notified.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.cube.model.HistoryValue;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FundNvHistoryActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private HistoryAdapter adapter;

    private String fundSymbol;

    private List<HistoryValue> historyValues = new ArrayList<>();

    /**
     * Largest unit net value seen so far; getView divides by it to get each bar's width fraction.
     * loadHistory only raises it, never lowers it.
     */
    private double maxNetValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_nvhistory);
        fundSymbol = getIntent().getStringExtra("extra_fund_symbol");

        // Without a symbol there is nothing to request, so the screen closes before any view is
        // set up.
        if (fundSymbol == null) {
            finish();
            return;
        }

        setTitle(getString(R.string.fund_history_nv));
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new HistoryAdapter();
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);

        // The "all" range is passed with the symbol; a success response goes to loadHistory, and
        // an error only shows a toast, leaving the list empty.
        getHttpClient().fetchFundNetValues(fundSymbol, "all", new HostBoundRequest<JsonObject>(this) {

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showException(exception);
            }

            @Override
            public void onResponse(JsonObject object) {
                loadHistory(object);
            }
        });

    }

    /**
     * Reads the "private_fund" array, turning each element's unit_net_value and end_date into a
     * HistoryValue. The list is rebuilt from scratch, so a repeated response replaces the rows
     * rather than appending to them.
     */
    private void loadHistory(JsonObject object) {
        JsonArray jsonArray = object.getAsJsonArray("private_fund");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        historyValues.clear();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject ja = jsonArray.get(i).getAsJsonObject();
            HistoryValue value = new HistoryValue();
            double v = ja.get("unit_net_value").getAsDouble();
            if (v > maxNetValue) {
                maxNetValue = v;
            }
            value.setValue(v);
            // Date(String) parses the text through Date.parse and throws IllegalArgumentException
            // if it cannot. The result is then reformatted as yyyy-MM-dd.
            value.setDate(sdf.format(new Date(ja.get("end_date").getAsString())));
            // Inserting at index 0 reverses the server order. For example, elements [a, b, c]
            // become rows [c, b, a].
            historyValues.add(0, value);
        }
        adapter.notifyDataSetChanged();
    }

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historyValues.size();
        }

        @Override
        public Object getItem(int position) {
            return historyValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the holder is created only when a fresh row is inflated, and
            // later calls reuse it through the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cube_nvhistory_item, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            HistoryValue historyValue = historyValues.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(historyValue.getDate());
            holder.valueView.setText(String.format("%.4f", historyValue.getValue()));
            // Fraction of the maximum for this row. For example, a value of 1.2 with a maximum of
            // 1.5 gives f = 0.8.
            float f = Double.valueOf(historyValue.getValue() / maxNetValue).floatValue();
            // The bar spans the parent width minus the inner margin on both sides, times f. For
            // example, a 1000 px parent with 16 px margins and f = 0.8 gives round(968 × 0.8) =
            // 774 px.
            holder.backgroundView.getLayoutParams().width = Math.round((parent.getWidth() - (getResources().getDimension(R.dimen.list_item_vertical_inner_margin) * 2)) * f);
            holder.containerView.setBackgroundColor(getResources().getColor(R.color.gray));
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView valueView;
            View backgroundView;
            View containerView;

            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.title);
                valueView = (TextView) view.findViewById(R.id.row_value);
                backgroundView = view.findViewById(R.id.background);
                containerView = view.findViewById(R.id.container);
            }
        }
    }
}
