/*
 * Shows the margin-trading rankings for one industry or category, passed in as intent extras. A
 * summary fragment sits on top, with four ranking views below it. onCreate reads the extras first,
 * because the title, the fragment and the four requests all depend on them. Each of the four list
 * requests sorts by a different field, and its success callback binds the result to the matching
 * view with type codes 1 to 4. These codes match the titles set in initViews. Pull-to-refresh
 * refreshes the summary fragment and re-sends all four requests.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.MarginListData;

import java.util.HashMap;

public class MarginIndustryStockListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys are used both by start to write the extras and by readIntentExtras to read them
     * back, so the two must stay in step.
     */
    private static final String EXTRA_INDUSTRY = "extra_ind_code";
    private static final String EXTRA_CATEGORY = "extra_category";
    private static final String EXTRA_TITLE_NAME = "extra_title_name";

    private HorizontalPillarTopRankView amtBalanceTop;
    private HorizontalPillarTopRankView buyAmtTop;
    private HorizontalPillarTopRankView netBuyAmtTop;
    private HorizontalPillarTopRankView balanceTop;
    private String indCode;
    private String category;
    private MarginTradingSummaryFragment summaryFragment;
    private String titleName;
    private TextView titleView12;

    public static void start(Context context, String titleName, String category, String indCode) {
        Intent intent = new Intent(context, MarginIndustryStockListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_INDUSTRY, indCode);
        intent.putExtra(EXTRA_TITLE_NAME, titleName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: initViews uses titleName, and setupSummaryFragment and
        // loadRankings use category and indCode, so readIntentExtras must run before all three.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_margin_industry_stock_list);
        readIntentExtras();
        initViews();
        setupSummaryFragment();
        loadRankings();
    }

    private final String amtBalanceKey = "margin_trading_amt_balance";
    private final String buyAmtKey = "margin_trading_buy_amt";
    private final String netBuyAmtKey = "margin_trading_net_buy_amt";
    private final String balancePercentKey = "balance_percent";

    /**
     * The four requests are sent independently, and their callbacks may arrive in any order. Each
     * callback binds only its own view, chosen by the order key.
     */
    private void loadRankings() {
        loadRanking(amtBalanceKey);
        loadRanking(buyAmtKey);
        loadRanking(netBuyAmtKey);
        loadRanking(balancePercentKey);
    }

    private void loadRanking(final String orderBy) {
        HashMap<String, String> params = new HashMap<>();
        // Category and industry code are sent only when they are non-empty, so a missing extra
        // leaves the filter out of the request.
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(indCode)) {
            params.put("ind_code", indCode);
        }
        params.put("page", "1");
        // A page size of 5 matches the five rows that each ranking view builds.
        params.put("size", "5");
        params.put("order", "desc");
        params.put("order_by", orderBy);
        ApiSession.getHttpClient().fetchList(params, new HttpCallback<MarginListData>() {
            @Override
            public void onSuccess(MarginListData listData) {
                // An empty or missing result leaves the view untouched, so on first load it keeps
                // showing its empty state.
                if (listData == null || listData.getItems() == null || listData.getItems().size() <= 0) {
                    return;
                }
                // The order key picks the view, and the type code passed to bind must match the
                // flag given to that view's setTitleText in initViews.
                if (orderBy.equals(amtBalanceKey)) {
                    amtBalanceTop.bind(titleName, category, indCode, 1, listData);
                } else if (orderBy.equals(buyAmtKey)) {
                    buyAmtTop.bind(titleName, category, indCode, 2, listData);
                } else if (orderBy.equals(netBuyAmtKey)) {
                    netBuyAmtTop.bind(titleName, category, indCode, 3, listData);
                } else if (orderBy.equals(balancePercentKey)) {
                    balanceTop.bind(titleName, category, indCode, 4, listData);
                }
            }

            // Failures are ignored, so the view keeps whatever it showed before.
            @Override
            public void onFailure(SNBFClientException error) {
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            indCode = getIntent().getStringExtra(EXTRA_INDUSTRY);
            category = getIntent().getStringExtra(EXTRA_CATEGORY);
            titleName = getIntent().getStringExtra(EXTRA_TITLE_NAME);
        }
    }

    private void initViews() {
        titleView12 = findViewById(R.id.tv_title);
        titleView12.setText(titleName + "-融资融券");
        findViewById(R.id.hs_margin_trading_action_back).setOnClickListener(this);
        amtBalanceTop = findViewById(R.id.amt_balance_top);
        buyAmtTop = findViewById(R.id.buy_amt_top);
        netBuyAmtTop = findViewById(R.id.net_buy_amt_top);
        balanceTop = findViewById(R.id.balance_top);
        amtBalanceTop.setTitleText(1);
        buyAmtTop.setTitleText(2);
        netBuyAmtTop.setTitleText(3);
        balanceTop.setTitleText(4);
        final SmartRefreshLayout refreshLayout = findViewById(R.id.smart_refresh_layout);
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // The summary fragment may be null if this runs before setupSummaryFragment has
                // assigned it.
                if (summaryFragment != null) {
                    summaryFragment.refresh();
                }
                if (amtBalanceTop != null && buyAmtTop != null && balanceTop != null && netBuyAmtTop != null) {
                    MarginIndustryStockListActivity.this.loadRankings();
                }
                // The refresh header is closed after a fixed 500 ms delay, not when the requests
                // complete.
                refreshLayout.finishRefresh(500);
            }
        });
    }

    private void setupSummaryFragment() {
        // If the fragment manager already holds a summary fragment in the container, as it does
        // after the activity is recreated, that fragment is reused instead of adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_summary_container) instanceof MarginTradingSummaryFragment) {
            summaryFragment = (MarginTradingSummaryFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_summary_container);
            return;
        }
        summaryFragment = MarginTradingSummaryFragment.newInstance(category, indCode);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_summary_container, summaryFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hs_margin_trading_action_back) {
            finish();
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            this.setTheme(R.style.SNB_Theme);
        }
    }
}
