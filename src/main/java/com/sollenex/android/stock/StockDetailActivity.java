package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.fragment.QuoteFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockDetailFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Stock detail screen. Hosts one StockDetailFragment under its own action bar; when launched with
 * "extra_stock_list", the action-bar arrows step through that list.
 */
public class StockDetailActivity extends BaseActivity {

    private ArrayList<Stock> stocks;
    private int index;
    private Portfolio portfolio;
    private int typeFrom;
    /**
     * Chart period chosen on the chart; a new chart of this screen opens on it.
     */
    private String period;
    private StockDetailFragment fragment;
    private View topDivider;
    private View tabBar;

    public static void start(Context context, Stock stock) {
        Intent intent = StockIntents.createStockIntent(context, stock);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, Stock stock) {
        start(context, stock);
    }

    public static void startStockDetail(Context context, Stock stock) {
        start(context, stock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page draws its own bar; the theme's stays hidden for the fragments that reset it.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_stock_detail);

        Intent intent = getIntent();
        stocks = intent.getParcelableArrayListExtra("extra_stock_list");
        // A bare intent, or one with a single "extra_stock", becomes a one-entry list.
        if (stocks == null || stocks.isEmpty()) {
            stocks = new ArrayList<>();
            Stock stock = intent.getParcelableExtra("extra_stock");
            if (stock != null) {
                stocks.add(stock);
            }
        }
        if (stocks.isEmpty()) {
            finish();
            return;
        }
        index = Math.max(0, Math.min(intent.getIntExtra("extra_current_index", 0), stocks.size() - 1));
        portfolio = intent.getParcelableExtra("extra_portfolio");
        typeFrom = intent.getIntExtra(StockDetailFragment.EXTRA_TYPE_FROM, 0);

        View actionBar = findViewById(R.id.stock_detail_action_bar);
        topDivider = findViewById(R.id.stock_detail_top_divider);
        tabBar = findViewById(R.id.stock_detail_tab_bar);
        actionBar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View arrowLeft = actionBar.findViewById(R.id.action_arrow_left);
        View arrowRight = actionBar.findViewById(R.id.action_arrow_right);
        // The arrows only make sense with two stocks or more.
        int arrowVisibility = stocks.size() > 1 ? View.VISIBLE : View.GONE;
        arrowLeft.setVisibility(arrowVisibility);
        arrowRight.setVisibility(arrowVisibility);
        View.OnClickListener arrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: left of the first is the last.
                index = (index + (v.getId() == R.id.action_arrow_left ? -1 : 1) + stocks.size()) % stocks.size();
                showStock();
            }
        };
        arrowLeft.setOnClickListener(arrowClickListener);
        arrowRight.setOnClickListener(arrowClickListener);

        showStock();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Full screen from the small chart opens the landscape chart on this screen's stocks and period.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullScreenClick(QuoteFragment.FullScreenClickEvent event) {
        ArrayList<StockQuote> quotes = new ArrayList<>();
        for (Stock stock : stocks) {
            quotes.add(new StockQuote(stock));
        }
        Intent intent = new Intent(this, StockBigChartActivity.class);
        intent.putParcelableArrayListExtra("extra.stock_list", quotes);
        intent.putExtra("extra.stock_index", index);
        intent.putExtra("extra.chart_period", period);
        startActivity(intent);
    }

    private void showStock() {
        fragment = StockDetailFragment.newInstance(new StockQuote(stocks.get(index)), typeFrom);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stock_detail_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * The header is in view: the action bar runs into it without a divider.
     */
    public void expandTopBar() {
        topDivider.setVisibility(View.GONE);
    }

    /**
     * The header has scrolled away: the action bar stands apart with its divider.
     */
    public void collapseTopBar() {
        topDivider.setVisibility(View.VISIBLE);
    }

    public void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }

    public void hideTabBar() {
        tabBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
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
