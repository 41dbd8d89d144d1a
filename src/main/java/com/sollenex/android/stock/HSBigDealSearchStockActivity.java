/*
 * Searches stocks as the user types and lists the results with actions to add or remove portfolio
 * stocks and open a stock's block-trade detail. Every text change with a non-blank query calls
 * searchStocks, and responses for queries that no longer match the input are dropped. The adapter
 * calls back into onAddStock, onRemoveStock and onStockSelected. Added stocks are collected in
 * selectedItems, and the overridden finish returns them to the caller as the activity result.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.HSBigDealAddStockItemListAdapter;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class HSBigDealSearchStockActivity extends BaseActivity implements HSBigDealAddStockItemListAdapter.StockActionListener {

    /**
     * Its current trimmed text is compared with the query carried by each search response.
     */
    protected EditText searchInput;
    private SNBPullToRefreshListView resultList;
    private HSBigDealAddStockItemListAdapter resultAdapter;
    /**
     * Fallback list shown whenever the query is cleared or blank.
     */
    private List<Stock> stocks = new ArrayList<>();
    private View emptyView;

    /**
     * Stocks added during this screen's lifetime, newest first; removals take matching symbols
     * back out, and finish hands the list to the caller.
     */
    private ArrayList<PortfolioStock> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        enableSwipeBackFromEdge();
        setContentView(R.layout.activity_hs_big_deal_search_stock_item);
        setTitle("大宗交易");
        initViews();
    }

    /**
     * Goes through the overridden finish, so the added stocks are still returned.
     */
    private void onHelpClick(View v) {
        finish();
    }

    private void initViews() {
        View backButton = findViewById(R.id.big_deal_search_action_help);
        backButton.setOnClickListener(v -> HSBigDealSearchStockActivity.this.onHelpClick(v));
        final ImageView deleteButton = (ImageView) findViewById(R.id.hs_big_deal_action_delete_text);
        deleteButton.setOnClickListener(v -> HSBigDealSearchStockActivity.this.onClearClick(v));
        searchInput = (EditText) findViewById(R.id.big_deal_search_input_text);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input made only of whitespace is treated as empty and shows the
                // fallback list.
                String keyword = s.toString().trim();
                if (keyword.length() > 0) {
                    searchStocks(keyword);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    resultAdapter.setStocks(stocks);
                    resultAdapter.notifyDataSetChanged();
                    showResults();
                    deleteButton.setVisibility(View.GONE);
                }

            }
        });
        resultList = (SNBPullToRefreshListView) findViewById(R.id.hs_big_deal_add_portfolio_list_view);
        emptyView = findViewById(R.id.ll_empty_layout);
        resultList.setPullToRefreshEnabled(false);

        resultAdapter = new HSBigDealAddStockItemListAdapter(this);
        resultAdapter.setMode(1);
        resultAdapter.setListener(this);
        resultList.setAdapter(resultAdapter);
    }

    private void onClearClick(View view) {
        // Setting empty text also fires afterTextChanged, which hides the delete button.
        searchInput.setText("");
        resultAdapter.setStocks(stocks);
        resultAdapter.notifyDataSetChanged();
    }

    private void searchStocks(String query) {

        // Each keystroke starts a request. Example: typing "ab" and then "abc" sends two requests;
        // if the "ab" response arrives last, its query no longer equals the input and it is
        // ignored.
        getHttpService().searchStockList(query, 20, 1, 11, "", UserSession.getInstance().getUserId(), new HostBoundRequest<ArrayList
                <Stock>>(this) {
            @Override
            public void onResponse(ArrayList<Stock> result) {
                if (!query.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                // A null or empty result shows the empty view instead of the list.
                if (result != null && result.size() > 0) {
                    resultAdapter.setStocks(result);
                    resultAdapter.notifyDataSetChanged();
                    showResults();
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                if (!query.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                ToastUtil.showError(e);
                showEmpty();
            }
        });
    }

    @Override
    public void onAddStock(final Stock stock) {
        // On success the stock is marked as existing and prepended to selectedItems; a failed
        // result shows the server's message instead.
        getHttpService().addPortfolioStocks(new String[]{stock.getSymbol()}, null, 1, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onError(SNBFClientException ex) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onResponse(RequestResult result) {
                if (result.isSuccess()) {
                    stock.setHasExist(true);
                    resultAdapter.notifyDataSetChanged();

                    PortfolioStock portfolioStock = new PortfolioStock();
                    portfolioStock.setSymbol(stock.getSymbol());
                    portfolioStock.setStockName(stock.getName());
                    portfolioStock.setType(stock.getType());
                    selectedItems.add(0, portfolioStock);
                } else {
                    ToastUtil.showMessage(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onRemoveStock(final Stock stock) {
        // On success every selectedItems entry with this symbol is removed, scanning backwards so
        // removals don't shift entries still to be checked, and a local broadcast asks portfolio
        // screens to refresh category 1.
        getHttpService().removePortfolioStock(stock.getSymbol(), new HttpCallback<RequestResult>() {
            @Override
            public void onResponse(RequestResult result) {
                if (result.isSuccess()) {
                    stock.setHasExist(false);
                    resultAdapter.notifyDataSetChanged();
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        if (stock.getSymbol().equals(selectedItems.get(i).getSymbol())) {
                            selectedItems.remove(i);
                        }
                    }

                    Intent intent = new Intent("com.sollenex.android.action.refreshPortfolio");
                    intent.putExtra("extra_portfolio_category", 1);
                    LocalBroadcastManager.getInstance(HSBigDealSearchStockActivity.this).sendBroadcast(intent);
                } else {
                    ToastUtil.showMessage("操作失败");
                }
            }

            @Override
            public void onError(SNBFClientException ex) {
                ToastUtil.showError(ex);
            }
        });
    }

    @Override
    public void onStockSelected(Stock stock) {
        BigDealListDetailActivity.start(this, stock);
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK with the added list, even when it is empty or the user leaves
        // with the back button.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("result_added_items", selectedItems);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    private void showResults() {
        emptyView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the empty-search text each time before showing the empty view in place of the list.
     */
    private void showEmpty() {
        TextView tvEmptyText = (TextView) emptyView.findViewById(R.id.tv_main_text);
        tvEmptyText.setText(getResources().getString(R.string.empty_search_content));
        tvEmptyText.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
    }
}
