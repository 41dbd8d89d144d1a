/*
 * Ties a search box to a result list. Each edit is trimmed and passed to search, which either
 * empties the adapter for a blank keyword or asks the HTTP service for matches for the current
 * user and gives the reply to the adapter. A row click reads the Stock back from that same adapter
 * by position.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockSearchAdapter;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;

/**
 * Searches stocks as the user types; a result opens the stock, and its button follows it.
 */
public class StockSearchActivity extends BaseActivity {
    /**
     * Upper limit of results asked for per query; it is passed straight to searchStocks.
     */
    private static final int SEARCH_COUNT = 20;
    private StockSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search_simple);
        setTitle(getString(R.string.cal_search_stock));

        adapter = new StockSearchAdapter(this);
        // The follow button is switched on before the list view gets the adapter.
        adapter.setShowFollowButton(true);
        ListView listView = (ListView) findViewById(R.id.search_stock_list);
        listView.setAdapter(adapter);
        // The position maps directly to the adapter item, since no header rows are added to this
        // list; the adapter's Object item is cast to Stock.
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(StockIntents.createStockIntent(this, (Stock) adapter.getItem(position))));

        EditText searchText = (EditText) findViewById(R.id.search_text);
        searchText.setHint(R.string.search_stock_hint);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included; trimming makes a keyword of only
                // spaces count as empty, so "  " clears the list instead of sending a query.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String keyword) {
        // An empty keyword replaces the rows with an empty list and sends no request.
        if (keyword.length() == 0) {
            adapter.setItems(new ArrayList<Stock>());
            return;
        }
        // The highlight keyword is set before the request, so it is already in place when the
        // results arrive.
        adapter.setHighlight(true, keyword);
        getHttpService().searchStocks(keyword, SEARCH_COUNT, UserSession.getInstance().getUid(), new HostBoundRequest<ArrayList<Stock>>(this) {
            @Override
            public void onResponse(ArrayList<Stock> stocks) {
                // A null reply becomes an empty list, so this callback never hands null to the
                // adapter.
                adapter.setItems(stocks == null ? new ArrayList<Stock>() : stocks);
            }

            @Override
            public void onError(SNBFClientException exception) {
                // A failure only shows a toast; the rows from the previous reply stay in the list.
                ToastUtil.showException(exception);
            }
        });
    }
}
