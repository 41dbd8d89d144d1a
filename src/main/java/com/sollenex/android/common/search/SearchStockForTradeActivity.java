/*
 * Full-screen stock picker for an order screen. Each non-empty keyword typed in searchInput goes
 * to the search API through searchStocks, and the response reaches onSearchResult, which refills
 * historyStocks, the list behind the search adapter. Empty input shows the saved history instead,
 * or for PURCHASE_REDEMPTION orders a grid of stocks loaded at start. Picking a stock from either
 * list or with the custom keyboard's done key goes through onStockSelected. That method records
 * the stock in a short history kept as JSON in preferences and returns it as the activity result,
 * wrapped in the H5 event when one was passed in.
 */
package com.sollenex.android.common.search;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.H5Event;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.PurchaseGridAdapter;
import com.sollenex.android.common.widget.CustomKeyboardUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class SearchStockForTradeActivity extends BaseActivity {

    private ListView autoSearchList;
    /**
     * Backs searchAdapter. Despite its name it holds either history entries or the latest search
     * results; it is cleared and refilled in place, then the adapter is notified.
     */
    private ArrayList<Stock> historyStocks = null;
    private StockSearchListAdapter searchAdapter;
    private PurchaseGridAdapter purchaseAdapter;
    private GridView purchaseGrid;
    /**
     * Backs purchaseAdapter; onSearchResult fills it only for PURCHASE_REDEMPTION while the input
     * is empty.
     */
    private ArrayList<Stock> purchaseGridStocks;

    private EditText searchInput;

    /**
     * Stored history, newest first, capped at five by saveHistory; stays null when readHistory
     * finds nothing stored.
     */
    private List<Stock> searchHistory = null;
    /**
     * Set only by setActionBarBackground; the done key on the first keyboard layout reads it so a
     * lone history row is not taken as a search match.
     */
    private boolean showingHistory;
    private Drawable inputBackground;
    private H5Event h5Event;
    private String marketType;
    private String stockType;
    private String orderType;
    private CustomKeyboardUtil keyboardHelper;
    private ImageView clearButton;
    private TextView purchaseTips;
    private View purchaseGridWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search_stock);
        Intent intent = getIntent();
        // Whether an H5 event is present decides how onStockSelected and onBackPressed return
        // results and whether the fade transition is applied on finish.
        if (intent.getParcelableExtra("extra_event") != null) {
            h5Event = intent.getParcelableExtra("extra_event");
        }
        // "view_color_blue" gives the buy-styled input background and "view_color_yellow" the
        // sell-styled one; any other value leaves inputBackground null and the layout's own
        // background in place.
        if (TextUtils.equals(intent.getStringExtra("extra_view_color"), "view_color_blue")) {
            inputBackground = ResourceUtils.getThemeDrawable(R.attr.attr_bg_order_edittext_buy_selector, getTheme());
        } else if (TextUtils.equals(intent.getStringExtra("extra_view_color"), "view_color_yellow")) {
            inputBackground = ResourceUtils.getThemeDrawable(R.attr.attr_bg_order_edittext_sell_selector, getTheme());
        }

        marketType = intent.getStringExtra("market_type");
        stockType = intent.getStringExtra("extra_stock_type");
        orderType = intent.getStringExtra("extra_otype");

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Must run after the extras are read, since initViews uses orderType and inputBackground.
        initViews();

        // Starts a search with the input's current text; when that text is empty, onSearchResult
        // puts the results into the purchase grid.
        if ("PURCHASE_REDEMPTION".equals(orderType)) {
            searchStocks(searchInput.getText().toString());
        }
    }

    private void initViews() {
        getSupportActionBar().hide();

        autoSearchList = (ListView) findViewById(R.id.auto_search_list);
        purchaseGrid = (GridView) findViewById(R.id.search_purchase_grid);
        purchaseTips = (TextView) findViewById(R.id.search_purchase_tips);
        purchaseGridWrapper = findViewById(R.id.purchase_grid_wrapper_view);

        // Must exist before loadHistory adds to it and before searchAdapter is given it.
        historyStocks = new ArrayList<>();
        loadHistory();
        purchaseGridStocks = new ArrayList<>();

        searchAdapter = new StockSearchListAdapter(this);
        autoSearchList.setAdapter(searchAdapter);
        searchAdapter.setItems(historyStocks);

        purchaseAdapter = new PurchaseGridAdapter(this);
        purchaseGrid.setAdapter(purchaseAdapter);
        purchaseAdapter.setItems(purchaseGridStocks);
        autoSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = searchAdapter.getItems().get(position);
                onStockSelected(stock);
            }
        });
        purchaseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = purchaseAdapter.getItems().get(position);
                onStockSelected(stock);
            }
        });
        clearButton = (ImageView) findViewById(R.id.search_delete);
        searchInput = (EditText) findViewById(R.id.search_input);
        if ("PURCHASE_REDEMPTION".equals(orderType)) {
            searchInput.setHint(R.string.search_purchase_hint);
        }
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                synchronized (SearchStockForTradeActivity.this) {
                    String keyword = s.toString();
                    // Every text change first switches back to the list; the branches below then
                    // decide what it shows.
                    purchaseGridWrapper.setVisibility(View.GONE);
                    autoSearchList.setVisibility(View.VISIBLE);
                    if (keyword != null && keyword.length() > 0) {
                        searchStocks(keyword);
                        clearButton.setVisibility(View.VISIBLE);
                        setActionBarBackground(false);
                    } else if (keyword != null && keyword.length() == 0) {
                        if ("PURCHASE_REDEMPTION".equals(orderType)) {
                            purchaseGridWrapper.setVisibility(View.VISIBLE);
                            autoSearchList.setVisibility(View.GONE);
                        } else {
                            // Outside purchase orders, history comes back only if some is stored;
                            // otherwise the list keeps showing the last search results, because
                            // historyStocks is not cleared here.
                            if (searchHistory != null && searchHistory.size() > 0) {
                                historyStocks.clear();
                                historyStocks.addAll(searchHistory);
                                ((StockSearchListAdapter) autoSearchList
                                        .getAdapter()).notifyDataSetChanged();
                                setActionBarBackground(true);
                            }
                        }
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fades the whole search container in over 200 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);

        if (inputBackground != null) {
            findViewById(R.id.search_input_container)
                    .setBackgroundDrawable(inputBackground);
        }

        findViewById(R.id.search_stock_container).startAnimation(alphaAnimation);
        findViewById(R.id.search_input_container).setSelected(true);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                if (h5Event == null) {
                    overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
                }
            }
        });

        if (historyStocks.size() > 0) {
            findViewById(R.id.search_clear_history).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.search_clear_history).setVisibility(View.GONE);
        }

        findViewById(R.id.search_clear_history).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clearHistory needs searchHistory non-null; this button is made visible only when
                // history entries exist, and clearing leaves an empty list rather than null.
                clearHistory();
                setActionBarBackground(false);
                findViewById(R.id.search_history_title).setVisibility(View.GONE);
                if (searchAdapter != null) {
                    historyStocks.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text runs onTextChanged's empty branch, which restores history or
                // the purchase grid and hides this button.
                searchInput.setText("");
            }
        });
        initInputListeners();

        // The screen opens in history mode only when stored history exists, showing the history
        // title and the clear button.
        boolean showing = searchHistory != null && searchHistory.size() > 0;
        setActionBarBackground(showing);
    }

    /**
     * Despite its name, this toggles the history title and the clear-history button and records
     * the mode in showingHistory.
     */
    private void setActionBarBackground(boolean isShowingHistory) {
        showingHistory = isShowingHistory;
        findViewById(R.id.search_history_title).setVisibility(
                isShowingHistory ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_clear_history).setVisibility(
                isShowingHistory ? View.VISIBLE : View.GONE);
    }

    private void loadHistory() {
        searchHistory = readHistory();
        if (searchHistory != null && searchHistory.size() > 0) {
            // Only the first five stored entries are shown; with seven stored, entries 0 to 4
            // appear.
            if (searchHistory.size() > 5) {
                historyStocks.addAll(searchHistory.subList(0, 5));
            } else {
                historyStocks.addAll(searchHistory);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focusing the input fires the focus listener, which opens the custom keyboard.
        searchInput.requestFocus();
    }

    private void initInputListeners() {
        keyboardHelper = new CustomKeyboardUtil(this, 5, searchInput);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.search_input_container).setSelected(true);
                    showInputHelper();
                } else {
                    findViewById(R.id.search_input_container).setSelected(false);
                }
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputHelper();
            }
        });
    }

    private void showInputHelper() {
        // Markets not flagged by isNonAShareMarket get a layout with code-prefix keys; the rest
        // get another layout where only the done key is handled.
        if (!PriceFormatter.isNonAShareMarket(marketType)) {
            keyboardHelper.showKeyboard(4, searchInput, new CustomKeyboardUtil.KeyboardKeyListener() {
                @Override
                public void onKey(EditText edit, int primaryCode) {
                    Editable editable = edit.getText();
                    switch (primaryCode) {
                        // done key
                        case -4:
                            // Exactly one result row, with history not showing, means that stock
                            // is picked. Otherwise a Stock built from the typed text as both name
                            // and symbol is returned. For example, one match returns that match,
                            // and two matches return the typed text.
                            if (searchAdapter.getItems().size() == 1 && !showingHistory) {
                                Stock stock = searchAdapter.getItems().get(0);
                                onStockSelected(stock);
                            } else {
                                Stock stock = new Stock();
                                stock.setName(searchInput.getText().toString());
                                stock.setSymbol(searchInput.getText().toString());
                                onStockSelected(stock);
                            }
                            break;
                        // custom keys that append a code prefix
                        case 100012:
                            // Each prefix key appends its digits at the end of the text whatever
                            // the cursor position, which fires onTextChanged and a new search.
                            editable.insert(edit.getText().length(), "000");
                            break;
                        case 100011:
                            editable.insert(edit.getText().length(), "300");
                            break;
                        case 100010:
                            editable.insert(edit.getText().length(), "600");
                            break;
                    }
                }
            });
        } else {
            keyboardHelper.showKeyboard(5, searchInput, new CustomKeyboardUtil.KeyboardKeyListener() {
                @Override
                public void onKey(EditText edit, int primaryCode) {
                    switch (primaryCode) {
                        // done key
                        case -4:
                            // Unlike the other layout, showingHistory is not checked here, so a
                            // single history row also counts as the match.
                            if (searchAdapter.getItems().size() == 1) {
                                Stock stock = searchAdapter.getItems().get(0);
                                onStockSelected(stock);
                            } else {
                                Stock stock = new Stock();
                                stock.setSymbol(searchInput.getText().toString());
                                stock.setName(searchInput.getText().toString());
                                onStockSelected(stock);
                            }
                            break;
                    }
                }
            });
        }
    }

    private void onStockSelected(Stock stock) {
        // Saved before returning, so the next time the picker opens this stock is at the top of
        // the history.
        saveHistory(stock);
        Bundle b = new Bundle();
        if (h5Event != null) {
            // With an H5 event only the symbol travels back, as the event's payload; otherwise the
            // whole Stock is returned as a parcelable.
            h5Event.setPayload(stock.getSymbol());
            b.putParcelable("extra_event", h5Event);
        } else {
            b.putParcelable("extra_stock", stock);
        }
        Intent data = new Intent();
        data.putExtras(b);
        // 0 marks a selection; onBackPressed sends 1 with the event when the user leaves without
        // choosing.
        data.putExtra("extra_event_result", 0);
        setResult(RESULT_OK, data);
        finish();
        if (h5Event == null) {
            overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Without an H5 event no result is set here, so the caller gets the framework default
        // result for a back press.
        if (h5Event != null) {
            Intent data = new Intent();
            data.putExtra("extra_event_result", 1);
            Bundle b = new Bundle();
            b.putParcelable("extra_event", h5Event);
            data.putExtras(b);
            this.setResult(RESULT_OK, data);
        }
        super.onBackPressed();
        if (h5Event == null) {
            overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
        }
    }

    /**
     * Latest search call, kept so that a newer keyword can cancel it before starting its own.
     */
    private HttpRequest<ArrayList<Stock>> searchRequest = null;

    private void searchStocks(final String keyword) {
        // An unfinished earlier request is cancelled so only the newest keyword's request is held.
        if (searchRequest != null && !searchRequest.isFinished()) {
            searchRequest.cancel();
        }
        searchAdapter.setKeyword(keyword);

        HostBoundRequest<ArrayList<Stock>> requestCallback = new HostBoundRequest<ArrayList<Stock>>(this) {
            @Override
            public void onResponse(ArrayList<Stock> result) {
                onSearchResult(result, null, keyword);
            }

            @Override
            public void onError(SNBFClientException error) {
                onSearchResult(null, error, keyword);
            }
        };

        ApiSession.getOrCreateInstance();
        ApiService apiService = ApiSession.getHttpClient();
        // With a market type, the search also passes market, stock type and order type; without
        // one it sends only the keyword and the token.
        if (marketType != null) {
            searchRequest = apiService.searchStock(keyword, marketType, stockType,
                    orderType, 10, UserSession.getInstance().getAccessToken(), requestCallback);
        } else {
            searchRequest = apiService.searchStock(keyword, 10, UserSession.getInstance().getAccessToken(), requestCallback);
        }
    }

    private void onSearchResult(ArrayList<Stock> result, Exception error, String keyword) {
        // A null result means the error path: a toast is shown and the list is left as it was.
        if (result == null) {
            ToastUtil.showError(error);
        } else {
            historyStocks.clear();
            autoSearchList.setVisibility(View.VISIBLE);
            purchaseGridWrapper.setVisibility(View.GONE);
            // An empty result set leaves the list cleared and shows the empty view.
            if (result.size() == 0) {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
                // Fills the grid only when the input is empty at response time, which fits the
                // initial load from onCreate; purchaseGridStocks is appended to, not cleared.
                if ("PURCHASE_REDEMPTION".equals(orderType) && searchInput.getText().length() == 0) {
                    autoSearchList.setVisibility(View.GONE);
                    purchaseGridWrapper.setVisibility(View.VISIBLE);
                    purchaseGridStocks.addAll(result);
                }
                // Results also go into the list for every order type, even when the grid is the
                // visible view.
                historyStocks.addAll(result);
                findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
            StockSearchListAdapter adapter = (StockSearchListAdapter) autoSearchList
                    .getAdapter();
            adapter.notifyDataSetChanged();
            purchaseAdapter.notifyDataSetChanged();
        }
    }

    private void saveHistory(Stock stock) {
        if (searchHistory == null) {
            searchHistory = new ArrayList<Stock>();
        }
        // Stocks with an empty symbol or the symbol "799999" are still returned but not recorded.
        if (!TextUtils.isEmpty(stock.getSymbol()) && !TextUtils.equals(stock.getSymbol(), "799999")) {
            // An existing entry with the same symbol is removed so the stock moves to the front
            // instead of appearing twice; the loop stops after the first match.
            for (Stock n : searchHistory) {
                if (n.getSymbol().equals(stock.getSymbol())) {
                    searchHistory.remove(n);
                    break;
                }
            }
            searchHistory.add(0, stock);
            // Keeps the five newest entries; a sixth distinct pick drops the oldest one.
            if (searchHistory.size() > 5) {
                List<Stock> newHistory = searchHistory.subList(0, 5);
                searchHistory = newHistory;
            }
            // The whole list is written as JSON under search_stock_history, the key that
            // readHistory reads back.
            Gson gson = new Gson();
            String result = gson.toJson(searchHistory, new TypeToken<List<Stock>>() {
            }.getType());
            PrivilegePreferences.putString(getBaseContext(), "search_stock_history", result);
        }
    }

    private List<Stock> readHistory() {
        // Whatever this returns may be null; loadHistory and saveHistory both handle that case.
        String searchHistStr = PrivilegePreferences.getString(getBaseContext(), "search_stock_history", "");
        Gson gson = new Gson();
        return gson.fromJson(searchHistStr, new TypeToken<List<Stock>>() {
        }.getType());
    }

    private void clearHistory() {
        searchHistory.clear();
        PrivilegePreferences.putString(getBaseContext(), "search_stock_history", "");
    }

    @Override
    protected void applyTheme() {
        // Night mode switches to the night theme; otherwise the base activity applies its own
        // theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
