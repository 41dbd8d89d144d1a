/*
 * Builds a margin-trading overview screen from one summary fragment and three data-item fragments,
 * each in its own fixed container, with back and search buttons and pull-to-refresh. onCreate
 * wires the listeners first and then adds the fragments. Each add method reuses a fragment already
 * in its container before creating one, so a recreated activity keeps restored fragments instead
 * of stacking a second copy. A pull-down calls refresh on every fragment that is present and
 * closes the spinner after a fixed delay.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginTradingDataItemFragment;

public class QuoteCenterMarginTradingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by the add methods and null until they run; the refresh listener checks each one
     * because it is attached before any fragment exists.
     */
    private MarginTradingDataItemFragment personalFragment;
    private MarginTradingDataItemFragment industryFragment;
    private MarginTradingDataItemFragment conceptFragment;
    private MarginTradingSummaryFragment summaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_center_margin_trading);

        getSupportActionBar().hide();
        // Listeners are attached before the fragments are added, so this call must stay safe while
        // all four fields are still null.
        setUpListeners();
        addSummaryFragment();
        addPersonalFragment();
        addIndustryFragment();
        addConceptFragment();
    }

    private void setUpListeners() {
        findViewById(R.id.hs_margin_trading_action_back).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);

        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        refreshLayout.setEnableRefresh(true);
        // Only pull-down refresh is offered; there is no paging on this screen.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                if (summaryFragment != null) summaryFragment.refresh();
                if (personalFragment != null) personalFragment.refresh();
                if (industryFragment != null) industryFragment.refresh();
                if (conceptFragment != null) conceptFragment.refresh();
                // The spinner closes 500 ms after the pull whether or not the fragments have
                // finished loading.
                refreshLayout.finishRefresh(500);
            }
        });
    }

    private void addSummaryFragment() {
        // After recreation the FragmentManager restores fragments into their containers, so
        // finding one here means it is reused and no transaction is made.
        summaryFragment = (MarginTradingSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.margin_trading_summary);
        if (summaryFragment != null) return;
        summaryFragment = MarginTradingSummaryFragment.newInstance("", "");
        // Committing with state loss lets the add go through even after state has been saved, at
        // the risk of this transaction not being restored later.
        getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_summary, summaryFragment).commitAllowingStateLoss();
    }

    private void addPersonalFragment() {
        personalFragment = (MarginTradingDataItemFragment) getSupportFragmentManager().findFragmentById(R.id.margin_trading_personal);
        if (personalFragment != null) return;
        // Each data-item fragment is created with its own key string and placed in its own
        // container, so the three add methods differ only in key and container id.
        personalFragment = MarginTradingDataItemFragment.Companion.create("MarginTradingPersonal");
        getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_personal, personalFragment).commitAllowingStateLoss();
    }

    private void addIndustryFragment() {
        industryFragment = (MarginTradingDataItemFragment) getSupportFragmentManager().findFragmentById(R.id.margin_trading_industry);
        if (industryFragment != null) return;
        industryFragment = MarginTradingDataItemFragment.Companion.create("MarginTradingIndustry");
        getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_industry, industryFragment).commitAllowingStateLoss();
    }

    private void addConceptFragment() {
        conceptFragment = (MarginTradingDataItemFragment) getSupportFragmentManager().findFragmentById(R.id.margin_trading_concept);
        if (conceptFragment != null) return;
        conceptFragment = MarginTradingDataItemFragment.Companion.create("MarginTradingConcept");
        getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_concept, conceptFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the back and search views are registered with this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.hs_margin_trading_action_back:
                finish();
                break;
            case R.id.search_tv:
                MarginTradingSearchActivity.Launcher.start(this);
                break;
        }
    }

    @Override
    protected void applyTheme() {
        // The night or day style is picked from the shared ThemeManager setting each time the
        // theme is applied.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
