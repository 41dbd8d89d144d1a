/*
 * Lets the user search for stocks, funds or cubes and add them to one portfolio passed in by the
 * caller, then returns what was added. onCreate reads the portfolio, its current items and a
 * category from the intent, builds a symbol list of what is already held, sets up the search box
 * and list, and loads a default list of items. Typing a non-empty query replaces the adapter's
 * rows with server search results, and clearing it restores the default list. An add click posts
 * to the server; on success the row is marked, its symbol is recorded and a PortfolioStock is
 * queued, and finish returns the queue to the caller.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StockTypeUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestListener;
import com.sollenex.android.stock.adapter.AddPortfolioItemListAdapter;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Category drives every branch: 1 searches stocks, 2 searches funds, and any other value,
 * including the -1 default when the extra is missing, takes the cube paths.
 */
public class AddPortfolioItemActivity extends BaseActivity implements AddPortfolioItemListAdapter.OnItemActionListener {
    private EditText searchInput;
    private SNBPullToRefreshListView listView;
    private AddPortfolioItemListAdapter adapter;
    /**
     * Default rows built from loadPortfolioItems; searches never overwrite these lists, so
     * clearing the query can show them again.
     */
    private List<Stock> stocks = new ArrayList();
    private List<Cube> cubes = new ArrayList();
    private Portfolio portfolio;
    private List<PortfolioStock> portfolioStocks;
    /**
     * Symbols already in the portfolio, grown after each successful add so later search results
     * mark them too.
     */
    private ArrayList<String> existingSymbols;
    private int category;
    /**
     * Items added in this session, newest first, returned to the caller by finish.
     */
    private ArrayList<PortfolioStock> addedItems = new ArrayList<>();
    /**
     * Matched with startsWith in array order, and case-sensitively, so "OTC" also covers "OTCBB",
     * and both "PreIPO" and "PREIPO" are listed.
     */
    private String[] exchangePrefixes = {"PINK", "TSX", "OTCMKT", "LON", "OTCMKTS", "OTC", "NASDAQ", "DEPRE", "PreIPO", "JH", "IDX", "TBA", "INDEXASX", "INDEXNASDAQ", "INDEXCBOE", "CVE", "TSE", "TSE", "INDEXEURO", "OTCBB", "PK", "NYSEAMEX", "NYSE", "INDEXSP", "US", "NYSEARCA", "AMEX", "MUTF", "PREIPO", "INDEXDJX", "INDEXNYSEGIS"};

    /**
     * Must run before loadPortfolioItems, whose response reads existingSymbols; a null or empty
     * extra leaves the list empty, so nothing is flagged as present.
     */
    private void initExistingSymbols() {
        this.existingSymbols = new ArrayList<>();
        if (this.portfolioStocks != null && this.portfolioStocks.size() > 0) {
            for (PortfolioStock portfolioStock : this.portfolioStocks) {
                this.existingSymbols.add(portfolioStock.getSymbol());
            }
        }
    }

    private void initViews() {
        this.searchInput = (EditText) findViewById(R.id.search_input_text);
        // Only categories 3 and 2 get a custom hint; the stock category keeps the layout's
        // default.
        if (this.category == 3) {
            this.searchInput.setHint("输入组合");
        } else if (this.category == 2) {
            this.searchInput.setHint("输入基金");
        }
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = editable.toString().trim();
                // The query is trimmed first, so input of only spaces counts as empty and restores
                // the default rows instead of searching.
                if (trim.length() > 0) {
                    AddPortfolioItemActivity.this.searchItems(trim);
                    return;
                }
                AddPortfolioItemActivity.this.adapter.setStocks(AddPortfolioItemActivity.this.stocks);
                AddPortfolioItemActivity.this.adapter.setCubes(AddPortfolioItemActivity.this.cubes);
                AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        this.listView = (SNBPullToRefreshListView) findViewById(R.id.add_portfolio_listview);
        this.listView.setPullToRefreshEnabled(false);
        // The adapter is created here, so initViews must run before loadPortfolioItems and before
        // any text change, both of which use it.
        this.adapter = new AddPortfolioItemListAdapter(this);
        // The adapter mode is set from category, so onCreate must read category before calling
        // initViews.
        this.adapter.setMode(this.category);
        this.adapter.setOnItemActionListener(this);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Each branch asks for up to 20 results and flags each result by checking existingSymbols, so
     * a symbol already held shows as present. Results replace only the adapter's list, not
     * this.stocks or this.cubes.
     */
    private void searchItems(String query) {
        if (this.category == 1) {
            getHttpService().searchStocks(query, 20, SessionManager.getInstance().getUserId(), new HostBoundRequest<ArrayList<Stock>>(this) {
                @Override
                public void onResponse(ArrayList<Stock> arrayList) {
                    Iterator<Stock> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        Stock next = iterator.next();
                        next.setHasExist(AddPortfolioItemActivity.this.existingSymbols.contains(next.getSymbol()));
                    }
                    AddPortfolioItemActivity.this.adapter.setStocks(arrayList);
                    AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtil.showError(e);
                }
            });
        } else if (this.category == 2) {
            getHttpService().searchFunds(query, 20, SessionManager.getInstance().getUserId(), new HostBoundRequest<ArrayList<Stock>>(this) {
                @Override
                public void onResponse(ArrayList<Stock> arrayList) {
                    Iterator<Stock> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        Stock next = iterator.next();
                        next.setHasExist(AddPortfolioItemActivity.this.existingSymbols.contains(next.getSymbol()));
                    }
                    AddPortfolioItemActivity.this.adapter.setStocks(arrayList);
                    AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtil.showError(e);
                }
            });
        } else {
            // The cube search takes no user id, unlike the stock and fund searches. For cubes,
            // being present is shown through the following flag.
            getHttpService().searchCubes(query, 20, (SNBFRequestListener) new HostBoundRequest<ArrayList<Cube>>(this) {
                @Override
                public void onResponse(ArrayList<Cube> arrayList) {
                    Iterator<Cube> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        Cube next = iterator.next();
                        next.setFollowing(AddPortfolioItemActivity.this.existingSymbols.contains(next.getSymbol()));
                    }
                    AddPortfolioItemActivity.this.adapter.setCubes(arrayList);
                    AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtil.showError(e);
                }
            });
        }
    }

    private void loadPortfolioItems() {
        // The second argument is derived from category: 2 sends -110, 3 sends -120, and anything
        // else sends -1. The category itself, 1 and 10000 follow.
        getHttpService().getPortfolioStocks(SessionManager.getInstance().getUserId(), Integer.valueOf(this.category == 2 ? -110 : this.category == 3 ? -120 : -1), this.category, 1, 10000, new HostBoundRequest<List<PortfolioStock>>(this) {
            @Override
            public void onResponse(List<PortfolioStock> list) {
                // Converted rows are appended to this.stocks or this.cubes, then the adapter is
                // pointed at those lists.
                AddPortfolioItemActivity.this.addStocksToResults(list);
                AddPortfolioItemActivity.this.adapter.setStocks(AddPortfolioItemActivity.this.stocks);
                AddPortfolioItemActivity.this.adapter.setCubes(AddPortfolioItemActivity.this.cubes);
                AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Entries with a null stock name are skipped. Categories 1 and 2 become Stock rows typed from
     * their exchange, and any other category becomes a Cube whose market is the raw exchange
     * string. Each row is flagged from existingSymbols.
     */
    private void addStocksToResults(List<PortfolioStock> list) {
        for (PortfolioStock portfolioStock : list) {
            if (portfolioStock.getStockName() != null) {
                if (this.category == 1 || this.category == 2) {
                    Stock stock = new Stock();
                    stock.setSymbol(portfolioStock.getSymbol());
                    stock.setName(portfolioStock.getStockName());
                    stock.setType(stockType(portfolioStock.getExchange()));
                    stock.setHasExist(this.existingSymbols.contains(portfolioStock.getSymbol()));
                    this.stocks.add(stock);
                } else {
                    Cube cube = new Cube();
                    cube.setSymbol(portfolioStock.getSymbol());
                    cube.setName(portfolioStock.getStockName());
                    cube.setMarket(portfolioStock.getExchange());
                    cube.setFollowing(this.existingSymbols.contains(portfolioStock.getSymbol()));
                    this.cubes.add(cube);
                }
            }
        }
    }

    // Maps an exchange code to a stock type: 30 for HK, 0 for the listed prefixes, otherwise 11
    private int stockType(String exchange) {
        // The HK check comes before the prefix list. Examples: "HKEX" gives 30, "NASDAQ" gives 0
        // and "SH" matches no listed prefix, so it gives 11.
        if (exchange.startsWith("HK")) {
            return 30;
        }
        return startsWithExchangePrefix(exchange) ? 0 : 11;
    }

    /**
     * Returns at the first prefix that matches; for example "NYSEARCA" matches "NYSE" before
     * reaching "NYSEARCA", with the same result.
     */
    private boolean startsWithExchangePrefix(String exchange) {
        for (String prefix : this.exchangePrefixes) {
            if (exchange.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a stock type back to an exchange string for a newly added item: HK types give "HK", US
     * types give "NASDAQ", and all other types give "SH".
     */
    private String getExchangeByType(int i) {
        if (StockTypeUtil.isHKStock(i)) {
            return "HK";
        }
        return StockTypeUtil.isUSStock(i) ? "NASDAQ" : "SH";
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, even when nothing was added, in which case the list
        // extra is empty.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("result_added_items", this.addedItems);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void applyTheme() {
        // The night style is set here in place of the base theme; in day mode the base class picks
        // the theme.
        if (ThemeManager.getInstance().isNightTheme()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_portfolio_item);
        // The portfolio extra must be present, because its name is read for the title and for
        // every add request.
        this.portfolio = (Portfolio) getIntent().getParcelableExtra("extra_portfolio");
        this.portfolioStocks = getIntent().getParcelableArrayListExtra("extra_stocks");
        this.category = getIntent().getIntExtra("extra_category", -1);
        setTitle(String.format(Locale.CHINA, "添加到%s", this.portfolio.getName()));
        // The order matters: existingSymbols feeds the flags set in the load response, and
        // initViews creates the adapter that response updates.
        initExistingSymbols();
        initViews();
        loadPortfolioItems();
    }

    @Override
    public void onStockAddClick(final Stock stock) {
        // Sends a single symbol and a single portfolio name, together with the category, and
        // handles the result asynchronously.
        getHttpService().addToPortfolio(new String[]{stock.getSymbol()}, new String[]{this.portfolio.getName()}, this.category, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onResponse(RequestResult requestResult) {
                if (requestResult.isSuccess()) {
                    // The row object is flagged and the symbol is recorded in existingSymbols, so
                    // a later search result for this symbol is marked as present.
                    stock.setHasExist(true);
                    AddPortfolioItemActivity.this.existingSymbols.add(stock.getSymbol());
                    AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
                    PortfolioStock portfolioStock = new PortfolioStock();
                    portfolioStock.setSymbol(stock.getSymbol());
                    portfolioStock.setStockName(stock.getName());
                    // The stock's type is boxed and unboxed back to int. The exchange is rebuilt
                    // through getExchangeByType, so a US type always becomes "NASDAQ" whatever its
                    // real exchange.
                    portfolioStock.setExchange(AddPortfolioItemActivity.this.getExchangeByType(Integer.valueOf(stock.getType()).intValue()));
                    portfolioStock.setType(stock.getType());
                    // Inserting at index 0 keeps the most recent add first in the returned list.
                    AddPortfolioItemActivity.this.addedItems.add(0, portfolioStock);
                    return;
                }
                // A response that is not a success only shows the server message; the row,
                // existingSymbols and addedItems are left unchanged.
                ToastUtil.showMessage(requestResult.getMessage());
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    @Override
    public void onCubeAddClick(final Cube cube) {
        getHttpService().addToPortfolio(new String[]{cube.getSymbol()}, new String[]{this.portfolio.getName()}, this.category, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onResponse(RequestResult requestResult) {
                if (requestResult.isSuccess()) {
                    // The cube row shows being added through its following flag, matching how
                    // search and load mark cubes that are already held.
                    cube.setFollowing(true);
                    AddPortfolioItemActivity.this.existingSymbols.add(cube.getSymbol());
                    AddPortfolioItemActivity.this.adapter.notifyDataSetChanged();
                    PortfolioStock portfolioStock = new PortfolioStock();
                    portfolioStock.setSymbol(cube.getSymbol());
                    portfolioStock.setStockName(cube.getName());
                    // The exchange is "ZH" plus the upper-cased market, for example market "cn"
                    // gives "ZHCN". No type is set on cube items.
                    portfolioStock.setExchange("ZH" + cube.getMarket().toUpperCase());
                    AddPortfolioItemActivity.this.addedItems.add(0, portfolioStock);
                    return;
                }
                // As with stocks, a rejected add only shows the server message and leaves local
                // state unchanged.
                ToastUtil.showMessage(requestResult.getMessage());
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }
}
