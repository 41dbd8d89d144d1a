/*
 * Hosts the holding-change page for a quote passed as the Parcelable "quote": Hong Kong quotes get
 * the HK fragment and US quotes the US one, both placed in the same container and titled "持股变动".
 * Other market types set no content view. Night mode swaps in the night style.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.F10HKStockChangeAddMoreFragment;
import com.sollenex.android.stock.fragment.F10USStockChangeAddMoreFragment;
import com.sollenex.android.stock.model.StockQuote;

public class F10StockChangeActivity extends BaseActivity {

    StockQuote quote;

    private F10USStockChangeAddMoreFragment usFragment;
    private F10HKStockChangeAddMoreFragment hkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        quote = getIntent().getParcelableExtra("quote");

        if (PriceFormatter.isHKStock(quote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("持股变动");
            // The fragment is added only on first creation, since after recreation the
            // FragmentManager restores it; the fragment field stays null in that case.
            if (savedInstanceState == null) {
                hkFragment = F10HKStockChangeAddMoreFragment.getInstance(quote, true);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.us_fl_container_introduction, hkFragment)
                        .commitAllowingStateLoss();
            }
        } else if (PriceFormatter.isUSStock(quote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("持股变动");
            if (savedInstanceState == null) {
                usFragment = F10USStockChangeAddMoreFragment.getInstance(quote, true);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.us_fl_container_introduction, usFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void applyTheme() {
        if (!ThemeManager.getInstance().isNightMode()) {
            super.applyTheme();
        } else {
            setTheme(R.style.SNB_Theme_Night);
        }

    }

}
