/*
 * Shows three report pages in a swipeable pager under a row of tabs, using a night or default
 * theme as chosen by applyTheme. onCreate creates the empty fragment cache, then wires the tabs
 * and the pager. The adapter fills that cache on demand and returns the same fragment for a
 * position on every later call. A tab click moves the pager to the tapped position and records an
 * analytics event carrying the tab title.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.fragment.CompanyReportForecastFragment;
import com.sollenex.android.stock.fragment.CompanyReportFormalFragment;

/**
 * 「业绩表现」页面：业绩预告、业绩快报、业绩报告三个分页
 */
public class CompanyReportActivity extends BaseActivity {

    /**
     * Sizes both the fragment cache and the adapter's page count, so it must match the three tab
     * titles and the three branches in getItem.
     */
    private final int pageCount = 3;

    private ViewPager viewPager;
    private CustomPagerAdapter pagerAdapter;
    private SimpleTabIndicator tabIndicator;

    private BaseFragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_report);
        // initFragments must run first because the adapter created in initContent indexes
        // fragments as soon as the pager asks it for a page.
        initFragments();
        initContent();
    }

    private void initFragments() {
        fragments = new BaseFragment[pageCount];
    }

    private void initContent() {
        setTitle("业绩表现");
        enableSwipeBackFromEdge();
        resetActionBar();
        tabIndicator = findViewById(R.id.indicator);
        tabIndicator.setTitles(new String[]{"业绩预告", "业绩快报", "业绩报告"});
        tabIndicator.setOnTabClickListener(new SimpleTabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(SimpleTabIndicator indicator, String title, int itemPosition, boolean status) {
                // viewPager is assigned later, in initPager, but this callback only reads it when
                // a tab is tapped, after onCreate has finished.
                viewPager.setCurrentItem(itemPosition);

                TrackEvent event = new TrackEvent(2806, 1);
                event.addProperty("tab", title);
                EventTracker.track(event);
            }
        });

        initPager();
    }

    private void initPager() {
        pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With three pages, a limit of 2 keeps every page attached whichever one is shown, so
        // switching tabs never tears a page down.
        viewPager.setOffscreenPageLimit(2);
    }

    class CustomPagerAdapter extends FragmentPagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The cache builds a fragment the first time its position is requested and reuses it
            // afterwards. Positions 1 and 2 share one fragment class and differ only in the string
            // argument passed to newInstance.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = CompanyReportForecastFragment.newInstance();
                } else if (position == 1) {
                    fragments[position] = CompanyReportFormalFragment.newInstance("express");
                } else if (position == 2) {
                    fragments[position] = CompanyReportFormalFragment.newInstance("announce");
                }
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night style; otherwise the base activity applies its default
        // theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

}
