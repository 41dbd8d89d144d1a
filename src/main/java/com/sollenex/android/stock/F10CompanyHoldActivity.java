/*
 * Shows institutional holdings for the StockQuote passed under the "quote" extra, choosing the
 * layout and fragments by market. For a CN stock it adds a holdings summary fragment and a
 * holdings detail fragment under two TabTitleView headers. For a US stock it adds the same summary
 * fragment and a US-specific detail fragment in the US layout's containers. updateDetailSubtitle
 * rewrites the subtitle of the CN detail header and depends on detailTitleView, which only the CN
 * branch assigns.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StockTypeUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.fragment.F10HoldChildDetailFragment;
import com.sollenex.android.stock.fragment.F10HoldChildFragment;
import com.sollenex.android.stock.fragment.F10USCompanyHoldFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

public class F10CompanyHoldActivity extends BaseActivity {

    StockQuote stockQuote;
    TabTitleView detailTitleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The quote is read with no null check, so the launching intent must carry a StockQuote
        // under "quote". Its type field decides which branch runs.
        stockQuote = (StockQuote) getIntent().getParcelableExtra("quote");

        // fill views
        if (StockTypeUtil.isCNStock(stockQuote.type)) {

            setContentView(R.layout.activity_f10_company_hold);
            setTitle("机构持仓汇总");


            // title
            ((TabTitleView) (findViewById(R.id.tab_title_hold))).setData("机构持仓汇总", "",
                    false, null);

            // hold fragment
            BaseFragment fragment = F10HoldChildFragment.getInstance(stockQuote, false);
            // Fragments are added only on a fresh start. After recreation the FragmentManager
            // restores the earlier ones, and adding again would stack duplicates in the container.
            // The instance built above is simply dropped in that case.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container_hold, fragment).commitAllowingStateLoss();
            }


            // detail title
            detailTitleView = (TabTitleView) (findViewById(R.id.tab_title_hold_detail));
            detailTitleView.setData("机构持仓明细", "",
                    false, null);
            // detail
            fragment = F10HoldChildDetailFragment.getInstance(stockQuote);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container_hold_detail, fragment).commitAllowingStateLoss();
            }

        } else if (StockTypeUtil.isUSStock(stockQuote.type)) {

            setContentView(R.layout.activity_f10_company_hold_us);
            setTitle("机构持仓汇总");


            // title
            ((TabTitleView) (findViewById(R.id.us_tab_title_hold))).setData("机构持仓汇总", "",
                    false, null);

            // hold fragment
            BaseFragment fragment = F10HoldChildFragment.getInstance(stockQuote, false);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.us_fl_container_hold, fragment).commitAllowingStateLoss();
            }


            // detail
            fragment = F10USCompanyHoldFragment.getInstance(stockQuote, true);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.us_fl_container_hold_detail, fragment).commitAllowingStateLoss();
            }
        }


    }

    /**
     * Keeps the fixed header title and replaces only the subtitle. detailTitleView is assigned
     * only in the CN branch of onCreate, so this applies to the CN layout.
     */
    public void updateDetailSubtitle(String subtitle) {
        detailTitleView.setData("机构持仓明细", subtitle,
                false, null);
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
