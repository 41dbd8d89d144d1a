/*
 * Shows a company's executive information, choosing the layout and fragments by the market of the
 * StockQuote passed in the "quote" intent extra. For an A-share quote, one layout holds two titled
 * sections, the executive introduction and the executive share changes, each filled by its own
 * fragment. Hong Kong and US quotes share a single-container layout, each with its own
 * market-specific fragment. Night mode swaps in the night theme before the base theme is applied.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.F10CompanyControllerHandleFragment;
import com.sollenex.android.stock.fragment.F10CompanyControllerIntroductionFragment;
import com.sollenex.android.stock.fragment.F10HKCompanyControllerFragment;
import com.sollenex.android.stock.fragment.F10USCompanyControllerFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

public class F10CompanyControllerActivity extends BaseActivity {
    StockQuote quote;
    private F10HKCompanyControllerFragment hkFragment;
    private F10USCompanyControllerFragment usFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quote is read without a null check, and its type alone decides which branch below
        // runs; a type matching none of the three markets leaves no layout set.
        quote = getIntent().getParcelableExtra("quote");
        if (PriceFormatter.isCnStock(quote.type)) {
            setContentView(R.layout.activity_f10_company_controller);
            setTitle("公司高管");
            ((TabTitleView) findViewById(R.id.tab_title_introduction)).setData("高管简介", "", false, null);

            //高管简介
            F10CompanyControllerIntroductionFragment F10CompanyControllerIntroductionFragment =
                    com.sollenex.android.stock.fragment
                            .F10CompanyControllerIntroductionFragment
                            .getInstance(quote, false);
            // commitAllowingStateLoss lets this transaction go through even if the activity state
            // has already been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container_introduction, F10CompanyControllerIntroductionFragment)
                    .commitAllowingStateLoss();

            ((TabTitleView) findViewById(R.id.tab_title_handle)).setData("高管增减持", "", false, null);
            //高管增减持
            F10CompanyControllerHandleFragment f10CompanyControllerHandleFragment =
                    com.sollenex.android.stock.fragment
                            .F10CompanyControllerHandleFragment
                            .getInstance(quote, false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container_handle, f10CompanyControllerHandleFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isHkStock(quote.type)) {
            // Hong Kong and US quotes share this layout and its single container, so only one
            // fragment is placed there.
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("公司高管");

            hkFragment = F10HKCompanyControllerFragment.getInstance(quote, true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.us_fl_container_introduction, hkFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isUsStock(quote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("公司高管");
            usFragment = F10USCompanyControllerFragment.getInstance(quote, true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.us_fl_container_introduction, usFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void applyTheme() {
        // Picks the night style directly in night mode; otherwise the base activity picks the
        // theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
