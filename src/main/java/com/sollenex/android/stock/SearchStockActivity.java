/*
 * Lets the user pick a stock and return it to the caller: tapping a row in either list finishes
 * with RESULT_OK and the chosen Stock under "extra_stock". On start it fetches the user's
 * portfolio stocks into an attention list, which is shown while the search box is empty. Each edit
 * that leaves text calls searchStocks, which first filters the attention stocks locally by name or
 * symbol and contacts the server when nothing matches. Both paths end in showResults, which
 * refills the searchResults list behind the result adapter. At most one server request is held in
 * searchRequest, and a newer search cancels a pending one.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.LayoutArrayAdapter;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * For search stock and select it from results.
 */
public class SearchStockActivity extends BaseActivity {

    /**
     * The latest server search. It is kept so that a later keystroke, or a local match, can cancel
     * it before its response replaces the shown results.
     */
    private HttpRequest<ArrayList<Stock>> searchRequest = null;

    /**
     * Backing list of the result adapter. showResults changes it in place, so the adapter sees new
     * rows after notifyDataSetChanged.
     */
    private ArrayList<Stock> searchResults = null;
    private ListView searchResultView = null;

    /**
     * Stays empty until the portfolio fetch responds, so searches typed before then go straight to
     * the server.
     */
    private ArrayList<Stock> attentionStocks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_search);

        initViews();
    }

    private void initViews() {
        setTitle(getString(R.string.cal_search_stock));

        final EditText searchText = (EditText) findViewById(R.id.search_text);
        searchText.setHint(R.string.search_stock_hint);

        final Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which hides the results
                // and the cancel button. The clear button below relies on the same path.
                searchText.setText("");
            }
        });

        searchResultView = (ListView) findViewById(R.id.search_stock_list);

        searchResults = new ArrayList<Stock>();
        final LayoutArrayAdapter<Stock> resultAdapter =
                new LayoutArrayAdapter<Stock>(SearchStockActivity.this, R.layout.simple_text_list_item, R.id.text,
                        searchResults);
        searchResultView.setAdapter(resultAdapter);
        searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes searchResults, because that list backs resultAdapter.
                Stock stock = resultAdapter.getItem(position);
                Intent result = new Intent();
                result.putExtra("extra_stock", stock);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        final ImageButton clearImageButton = (ImageButton) findViewById(R.id.clear_text);
        clearImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        final ListView attentionListView = (ListView) findViewById(R.id.attentioned_stock_list);

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text searches and swaps the attention list for the results. Empty text
                // reverses the swap but leaves the old rows in searchResults.
                if (s.length() > 0) {
                    searchStocks(s.toString());
                    cancelButton.setVisibility(View.VISIBLE);
                    searchResultView.setVisibility(View.VISIBLE);
                    clearImageButton.setImageResource(R.drawable.clear);
                    attentionListView.setVisibility(View.GONE);
                } else if (s.length() == 0) {
                    cancelButton.setVisibility(View.GONE);
                    searchResultView.setVisibility(View.GONE);
                    clearImageButton.setImageDrawable(null);
                    attentionListView.setVisibility(View.VISIBLE);
                }
            }
        });
        attentionStocks = new ArrayList<Stock>();
        // Declared with a raw type, so getItem returns Object and the click handler must cast to
        // Stock.
        final LayoutArrayAdapter attentionAdapter =
                new LayoutArrayAdapter<Stock>(SearchStockActivity.this, R.layout.simple_text_list_item, R.id.text,
                        attentionStocks);
        attentionListView.setAdapter(attentionAdapter);
        attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = (Stock) attentionAdapter.getItem(position);
                Intent result = new Intent();
                result.putExtra("extra_stock", stock);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        long uid = UserSession.getInstance().getUserId();
        // The loading dialog shown after this call is dismissed by both the success and the error
        // callback.
        getHttpService().fetchPortfolioStocks(uid, -1, 1, 1, 50, new HostBoundRequest<List<PortfolioStock>>(this) {

            @Override
            public void onResponse(List<PortfolioStock> portfolioStocks) {
                // A null or empty reply leaves the attention list empty. Otherwise each
                // PortfolioStock is converted to a Stock and appended.
                if (portfolioStocks != null && portfolioStocks.size() > 0) {
                    ArrayList<Stock> myAttentionStocks = new ArrayList<Stock>();
                    for (int i = 0; i < portfolioStocks.size(); i++) {
                        myAttentionStocks.add(new Stock(portfolioStocks.get(i)));
                    }
                    attentionStocks.addAll(myAttentionStocks);
                    attentionAdapter.notifyDataSetChanged();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onErrorResponse(SNBFClientException snbfClientException) {
                dismissLoadingDialog();
                ToastUtil.showException(snbfClientException);
            }
        });
        showRequestingDialog();
    }

    /**
     * Example: attention symbols "SH600000" and "SZ000001". Key "600" matches only the first by
     * symbol, which is shown at once with no network call. Key "xyz" matches neither and goes to
     * the server. The matching uses String.contains, so it is case-sensitive.
     */
    private void searchStocks(String key) {
        if (attentionStocks != null && attentionStocks.size() > 0) {
            ArrayList<Stock> matchedStocks = new ArrayList<Stock>();
            for (Stock item : attentionStocks) {
                if (item.getName().contains(key) || item.getSymbol().contains(key)) {
                    matchedStocks.add(item);
                }
            }
            if (matchedStocks.size() > 0) {
                // Cancels a pending server search, so its late response cannot overwrite the local
                // matches.
                if (searchRequest != null && !searchRequest.isCanceled()) {
                    searchRequest.cancel();
                }
                showResults(matchedStocks, null);
                return;
            }
        }
        if (searchRequest != null && !searchRequest.isCanceled()) {
            searchRequest.cancel();
        }

        // Cleared before the new request is built, so the field holds only the request started
        // below.
        searchRequest = null;
        HostBoundRequest<ArrayList<Stock>> respondListener = new HostBoundRequest<ArrayList<Stock>>(this) {

            @Override
            public void onResponse(ArrayList<Stock> val) {
                showResults(val, null);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                showResults(null, ex);
            }
        };
        // The returned value is discarded. The call is made only before the static getHttpClient
        // is used.
        ApiSession.getOrCreateInstance();
        searchRequest = ApiSession.getHttpClient()
                .searchStocks(key, 10, UserSession.getInstance().getUserId(), respondListener);
    }

    private void showResults(ArrayList<Stock> stocks, Exception exception) {
        // A null list signals an error: a toast shows the exception and the previous results stay
        // on screen.
        if (stocks == null) {
            ToastUtil.showException(exception);
            return;
        }
        searchResults.clear();
        searchResults.addAll(stocks);

        ListAdapter adapter = searchResultView.getAdapter();
        // The list is notified only if its adapter is an ArrayAdapter. For any other adapter the
        // new rows wait for the next refresh.
        if (adapter instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
