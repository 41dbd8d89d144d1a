/*
 * Shows three pages of change statistics (up, down and break) in a tab indicator over a view
 * pager. Each page is a TopDownBreakFragment, reused from the fragment manager after recreation,
 * and the page listener keeps the visible one subscribed and the other two cancelled while sending
 * a tracking event for the tab. Shortly after creation the pager jumps to the tab named by the
 * type extra, and the listener is invoked by hand when that jump does not change the page.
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
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fragment.TopDownBreakFragment;

import java.util.ArrayList;

public class ChangeStatisticsActivity extends BaseActivity {

    private ArrayList<Fragment> fragments;
    private TabPageIndicator indicator;
    private NonSwipeableViewPager viewPager;
    private String type;

    private String[] titles;

    /**
     * The type extra picks the opening tab: "up", "down", or anything else for the break tab.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, ChangeStatisticsActivity.class);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_statistics_list);
        enableSwipeBackFromEdge();
        type = getIntent().getStringExtra("extra_type");
        setTitle(getString(R.string.stock_change_statistics));
        titles = getResources().getStringArray(R.array.change_statistic);
        indicator = (TabPageIndicator) findViewById(R.id.change_statistics_indicator);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.change_statistics_view_pager);
        viewPager.setEnabled(false);
        fragments = new ArrayList<>();
        // Positions 0, 1 and 2 must match the order the fragments are added below and the order of
        // the change_statistic titles.
        final TopDownBreakFragment upFragment = findOrCreate(0, "extra_type_top");
        final TopDownBreakFragment downFragment = findOrCreate(1, "extra_type_down");
        final TopDownBreakFragment breakFragment = findOrCreate(2, "extra_type_break");
        fragments.add(upFragment);
        fragments.add(downFragment);
        fragments.add(breakFragment);

        viewPager.setAdapter(new ChangeStatisticAdapter(getSupportFragmentManager()));
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After each switch exactly one fragment is subscribed, the one on the selected
                // page, and the other two are cancelled.
                switch (position) {
                    case 0:
                        upFragment.subscribe();
                        downFragment.cancelSub();
                        breakFragment.cancelSub();
                        trackTab("涨停");
                        break;
                    case 1:
                        upFragment.cancelSub();
                        downFragment.subscribe();
                        breakFragment.cancelSub();
                        trackTab("跌停");
                        break;

                    case 2:
                        upFragment.cancelSub();
                        breakFragment.subscribe();
                        downFragment.cancelSub();
                        trackTab("炸板");
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Runs 100 ms later. setCurrentItem fires onPageSelected only when the page changes, so if
        // the target tab is already current the listener is called directly. Example: type "up"
        // while on page 0 leaves the item at 0, and onPageSelected(0) subscribes the up fragment
        // and tracks it.
        viewPager.postDelayed(() -> {
            int current = viewPager.getCurrentItem();
            selectTabForType();
            if (viewPager.getCurrentItem() == current) {
                pageChangeListener.onPageSelected(current);
            }
        }, 100L);
        // With three pages, this keeps the fragments of all three pages in memory while any one is
        // shown.
        viewPager.setOffscreenPageLimit(3);
        indicator.setViewPager(viewPager);
    }

    private void selectTabForType() {
        if (TextUtils.equals(type, "up")) {
            viewPager.setCurrentItem(0, true);
        } else if (TextUtils.equals(type, "down")) {
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(2, true);
        }
    }

    private TopDownBreakFragment findOrCreate(int position, String extraType) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". After
        // recreation the restored instance is reused, so the listener controls the fragments the
        // pager actually shows; a new one is made only when none was restored.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.change_statistics_view_pager + ":" + position);
        return restored instanceof TopDownBreakFragment
                ? (TopDownBreakFragment) restored : TopDownBreakFragment.newInstance(extraType);
    }

    private void trackTab(String type) {
        // Each tab switch sends one event with the tab label under "tab".
        TrackEvent event = new TrackEvent(2802, 1);
        event.put("tab", type);
        EventTracker.track(event);
    }


    class ChangeStatisticAdapter extends FragmentPagerAdapter {

        public ChangeStatisticAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the prebuilt list rather than being created here, so each position
            // returns the same instance every time.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // titles must have at least as many entries as there are fragments.
            return titles[position];
        }
    }

    @Override
    protected void applyTheme() {
        // In night mode the night theme replaces the base one; otherwise the base activity picks
        // the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
