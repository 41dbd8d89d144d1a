/*
 * Lists marginable stocks for one exchange area in two tabs, financing and securities, each a
 * table fragment in a pager. onCreate builds the title from the area passed in the intent and
 * shows or hides a dismissible tip based on a stored flag. It then creates both fragments into the
 * fragments list, which the inner adapter serves by position, and links the pager to a tab
 * indicator. Selecting a tab reports an analytics event with that tab's label.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fragment.MarginTradingTableFragment;

import java.util.ArrayList;

public class MarginTradingListActivity extends BaseActivity {
    private String exchangeArea;
    private TabPageIndicator indicator;
    private View tipContainer;

    private String[] tabTitles;
    private ArrayList<Fragment> fragments;

    private NonSwipeableViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_trade_list);

        this.enableSwipeBackFromEdge();
        exchangeArea = getIntent().getStringExtra("EXTRA_EXCHANGE_AREA");

        // The area match ignores case; a missing or unknown area gives the plain title with no
        // market prefix.
        if ("US".equalsIgnoreCase(exchangeArea)) {
            setTitle(String.format("%s%s", getString(R.string.market_us), getString(R.string.stock_marginables)));
        } else if ("HK".equalsIgnoreCase(exchangeArea)) {
            setTitle(String.format("%s%s", getString(R.string.market_hk), getString(R.string.stock_marginables)));
        } else if ("CN".equalsIgnoreCase(exchangeArea)) {
            setTitle(String.format("%s%s", getString(R.string.market_cn), getString(R.string.stock_marginables)));
        } else {
            setTitle(getString(R.string.stock_marginables));
        }

        tabTitles = getResources().getStringArray(R.array.margin_and_trade);

        tipContainer = findViewById(R.id.margin_trade_header_tip_container);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        // The flag defaults to true, so the tip shows until the close button stores false.
        if (!PreferenceHelper.getBoolean("key_margin_list_tip", true, this)) {
            tipContainer.setVisibility(View.GONE);
        }
        findViewById(R.id.warrant_about_header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.putBoolean("key_margin_list_tip", false, MarginTradingListActivity.this);
                tipContainer.setVisibility(View.GONE);
            }
        });

        viewPager = (NonSwipeableViewPager) findViewById(R.id.margin_trade_view_pager);
        // Swiping is turned off, so pages change only through the tab indicator.
        viewPager.setEnabled(false);
        fragments = new ArrayList<>();
        MarginTradingTableFragment financingFragment = MarginTradingTableFragment.newInstance(exchangeArea, "financing");
        MarginTradingTableFragment securitiesFragment = MarginTradingTableFragment.newInstance(exchangeArea, "securities");

        // Order matters: position 0 is financing and 1 is securities, matching the positions
        // tracked in onPageSelected and the titles read from the string array.
        fragments.add(financingFragment);
        fragments.add(securitiesFragment);

        viewPager.setAdapter(new MarginTradingAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Any position other than 0 and 1 sends no event.
                switch (i) {
                    case 0:
                        trackTab("融资");
                        break;
                    case 1:
                        trackTab("融券");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0, true);

        indicator.setViewPager(viewPager);
    }

    private void trackTab(String type) {
        TrackEvent event = new TrackEvent(2802, 1);
        event.addProperty("tab", type);
        EventTracker.track(event);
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
     * Serves the fragments built in onCreate by position. The title array needs at least as many
     * entries as the fragment list, or getPageTitle throws ArrayIndexOutOfBoundsException.
     */
    class MarginTradingAdapter extends FragmentPagerAdapter {

        public MarginTradingAdapter(FragmentManager fm) {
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
            return tabTitles[position];
        }
    }
}
