/*
 * Hosts the chart-indicator settings screen as a two-page ViewPager, with time-sharing settings
 * first and K-line settings second. The tab strip is hidden, so the launching intent picks the
 * starting page. onCreate reads the intent extras before initPager, because initPager uses
 * settingType to choose the page and onDestroy uses isLandscape to restore orientation.
 */
package com.sollenex.android.stock;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.KLineSettingFragment;
import com.sollenex.android.stock.fragment.KLineTimeSharingSettingFragment;

import java.util.ArrayList;

public class KLineSettingActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Page titles are matched by index to the fragments list, so both must stay in the same order.
     */
    private String[] tabTitles = new String[]{"分时", "K线"};

    private boolean isLandscape = false;
    private int settingType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked to portrait before super.onCreate and before the layout is built.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onCreate(savedInstanceState);
        setTitle("K线指标设置");
        setContentView(R.layout.activity_stock_kline_setting);
        enableSwipeBackFromEdge();

        // An "extra_direction" of 1 marks a landscape caller; the default of 2 leaves isLandscape
        // false.
        isLandscape = getIntent().getIntExtra("extra_direction", 2) == 1;
        // A settingType of 1 opens on the K-line page; 0 or any other value stays on the
        // time-sharing page.
        settingType = getIntent().getIntExtra("extra_kline_setting_type", 0);
        initPager();
    }


    private void initPager() {
        tabIndicator = findViewById(R.id.tab_page_indicator);
        viewPager = findViewById(R.id.short_selling_view_pager);

        KLineTimeSharingSettingFragment timesharingFragment = KLineTimeSharingSettingFragment.getInstance();
        KLineSettingFragment klineSettingFragment = KLineSettingFragment.getInstance();
        fragments.add(timesharingFragment);
        fragments.add(klineSettingFragment);

        // The adapter is set only after both fragments are added, because getItem and getCount
        // read the fragments list directly.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);
        // Hiding the indicator after binding it leaves swiping and setCurrentItem as the only ways
        // to change pages.
        tabIndicator.setVisibility(View.GONE);  //隐藏TabIndicator
        if (settingType == 1)
            viewPager.setCurrentItem(1, true);
    }

    @Override
    protected void onDestroy() {
        // When the caller was in landscape, the requested orientation goes back to landscape on
        // close, undoing the portrait lock from onCreate.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onDestroy();
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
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
