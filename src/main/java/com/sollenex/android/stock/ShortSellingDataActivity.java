/*
 * Shows short-selling statistics for one symbol in two tabbed pages. start passes the symbol and a
 * type to onCreate, which closes the screen when the symbol is empty. Otherwise it builds two
 * ShortSellingProportionFragment instances that differ only in their first argument, 0 or 1, and
 * gives them and the string-array titles to the inner adapter. It then links the pager to a
 * TabPageIndicator. A type of 1 opens the second page, and any other value stays on the first.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.ShortSellingProportionFragment;

import java.util.ArrayList;

public class ShortSellingDataActivity extends BaseActivity {

    private String[] titles;
    private TabPageIndicator indicator;
    private ViewPager pager;
    private ArrayList<Fragment> fragments;
    private String symbol;
    /**
     * Defaults to 0 when the extra is absent, which keeps the first tab selected.
     */
    private int type;

    public static void start(Context context, String symbol, int type) {
        Intent intent = new Intent(context, ShortSellingDataActivity.class);
        intent.putExtra("extra_symbol", symbol);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_selling_data);
        initToolbar();
        setTitle(getString(R.string.short_selling_statistics));
        resetActionBar();
        titles = getResources().getStringArray(R.array.short_selling);
        indicator = (TabPageIndicator) findViewById(R.id.short_selling_indicator);
        pager = (ViewPager) findViewById(R.id.short_selling_view_pager);
        fragments = new ArrayList<>();
        symbol = getIntent().getStringExtra("extra_symbol");
        type = getIntent().getIntExtra("extra_type", 0);
        // A null or empty symbol closes the screen before any fragment or adapter is created. The
        // return stops fragments being built without a symbol.
        if (TextUtils.isEmpty(symbol)) {
            finish();
            return;
        }
        // The first argument, 0 or 1, picks which page the shared fragment class shows. The list
        // order puts 0 on tab 0 and 1 on tab 1.
        ShortSellingProportionFragment shortSellingProportionFragment = ShortSellingProportionFragment
                .newInstance(0, symbol);
        ShortSellingProportionFragment shortSellingDepartmentFragment = ShortSellingProportionFragment
                .newInstance(1, symbol);
        fragments.add(shortSellingProportionFragment);
        fragments.add(shortSellingDepartmentFragment);
        // The adapter must be attached before indicator.setViewPager, because TabPageIndicator
        // needs the pager's adapter to build its tabs.
        pager.setAdapter(new ShortSellingAdapter(getSupportFragmentManager()));
        indicator.setViewPager(pager);
        // Only type 1 moves the pager, from the first page to the second, with a smooth scroll.
        if (type == 1) {
            pager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Hands out the fragments built in onCreate, and titles by the same index, so titles needs at
     * least two entries.
     */
    class ShortSellingAdapter extends FragmentPagerAdapter {

        public ShortSellingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * The action bar shows the back arrow beside the title.
     */
    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
