/*
 * Shows dividend and financing data for the StockQuote passed under the "quote" extra, branching
 * on market type. CN stocks get a layout with three containers, each filled with its own fragment.
 * HK and US stocks share one layout and one container and differ only in which dividend fragment
 * goes there. Fragments are added only when there is no saved state, because the FragmentManager
 * restores them on recreation.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StockTypeUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.fragment.F10AddtionsFragment;
import com.sollenex.android.stock.fragment.F10AllotsFragment;
import com.sollenex.android.stock.fragment.F10DividendChildFragment;
import com.sollenex.android.stock.fragment.F10HKDividendAddMoreFragment;
import com.sollenex.android.stock.fragment.F10USDividendAddMoreFragment;
import com.sollenex.android.stock.model.StockQuote;

public class F10DividendActivity extends BaseActivity {
    /**
     * Both fields are assigned only when the fragment is created on a fresh start. After
     * recreation they stay null even though the restored fragment is on screen.
     */
    private F10HKDividendAddMoreFragment hkDividendFragment;
    private F10USDividendAddMoreFragment usDividendFragment;

    StockQuote stockQuote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        stockQuote = (StockQuote) getIntent().getParcelableExtra("quote");

        BaseFragment fragment;
        if (StockTypeUtil.isCNStock(stockQuote.type)) {
            setContentView(R.layout.activity_f10_dividend);
            setTitle("分红融资");
            // All three fragments are added only on a fresh start, since restored ones would
            // otherwise be duplicated in their containers.
            if (savedInstanceState == null) {
                fragment = F10DividendChildFragment.getInstance(stockQuote, false);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container, fragment).commitAllowingStateLoss();

                fragment = F10AddtionsFragment.getInstance(stockQuote, false);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container_addtions, fragment).commitAllowingStateLoss();


                fragment = F10AllotsFragment.getInstance(stockQuote, false);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container_allots, fragment).commitAllowingStateLoss();
            }
        } else if (StockTypeUtil.isHKStock(stockQuote.type)) {
            // The HK and US branches reuse the same layout and container id, so one activity adds
            // at most one of the two dividend fragments.
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("分红派息");
            if (savedInstanceState == null) {
                hkDividendFragment = F10HKDividendAddMoreFragment.getInstance(stockQuote, true);
                getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, hkDividendFragment)
                        .commitAllowingStateLoss();
            }
        } else if (StockTypeUtil.isUSStock(stockQuote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("分红派息");
            if (savedInstanceState == null) {
                usDividendFragment = F10USDividendAddMoreFragment.getInstance(stockQuote, true);
                getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usDividendFragment)
                        .commitAllowingStateLoss();
            }
        }

    }

    /**
     * In night mode the night style is set in place of the base theme; otherwise the base class
     * chooses the theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
