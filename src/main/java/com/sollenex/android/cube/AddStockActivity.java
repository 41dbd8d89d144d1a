/*
 * Lets the user search stocks by keyword and pick one. Each edit of the search box sends a search
 * with the trimmed text. The reply fills two parallel lists: the Stock objects and their display
 * rows. A tap on a row returns that stock's symbol and name as RESULT_OK extras and closes the
 * screen. RebalanceFragment starts this screen for a result and reads those two extras.
 */
package com.sollenex.android.cube;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Picks a stock for a cube: the result carries its symbol and name.
 */
public class AddStockActivity extends BaseActivity {

    /**
     * Keys of the two result extras; RebalanceFragment reads the result through these constants
     * rather than literal strings.
     */
    public static final String EXTRA_SYMBOL = "extra_symbol";
    public static final String EXTRA_NAME = "extra_name";

    @BindView(R.id.search_view)
    SNBSearchView searchView;

    /**
     * Kept in the same order as the adapter's rows, so a clicked list position indexes straight
     * into this list. onSuccess always clears and refills both together to keep them aligned.
     */
    private final ArrayList<Stock> stocks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_add_stock);
        ButterKnife.bind(this);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.stock_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the row position matching this list, which holds because rows are
                // added in the same loop that fills it.
                Stock stock = stocks.get(position);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SYMBOL, stock.getSymbol())
                        .putExtra(EXTRA_NAME, stock.getName()));
                finish();
            }
        });

        searchView.setHintText(getString(R.string.search_stock_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes " abc " and "abc" the same search; onSuccess trims the box text
                // the same way when it compares.
                search(s.toString().trim());
            }
        });
        searchView.setup(this);
        searchView.requestInputFocus();
    }

    private void search(final String keyword) {
        // Blank input sends no request and leaves the last results on screen.
        if (keyword.isEmpty()) {
            return;
        }
        // The signed-in user's access token travels with every search.
        getHttpService().searchStock(keyword, 10, UserSession.getInstance().getAccessToken(),
                new HostBoundRequest<ArrayList<Stock>>(this) {
                    @Override
                    public void onSuccess(ArrayList<Stock> result) {
                        // An answer to an older keyword is dropped.
                        if (!keyword.equals(searchView.getInputText().trim())) {
                            return;
                        }
                        // For example, typing "ab" then "abc" sends two searches; if the "ab"
                        // reply lands after the box reads "abc", it is dropped above. A reply that
                        // passes replaces the old results, and a null reply leaves the list empty.
                        stocks.clear();
                        adapter.clear();
                        if (result != null) {
                            stocks.addAll(result);
                            for (Stock stock : result) {
                                adapter.add(stock.getName() + " " + stock.getSymbol());
                            }
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                    }
                });
    }
}
