/*
 * Hosts a two-tab pager whose pages are a stock search fragment and a portfolio search fragment,
 * both fed by a single search box. Typing in the box, or a change in the pager's scroll state,
 * runs updateSearchKeyword, which sends the current text only to the fragment on the visible page.
 * The adapter and that method both read the shared fragments array, which onCreate fills last. The
 * tab strip starts hidden when no stock search history is saved and is shown on the first keyword
 * update.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.search.CubeSearchFragment;
import com.sollenex.android.common.search.StockSearchFragment;
import com.sollenex.android.common.widget.SNBSearchView;

public class SearchStockCubeActivity extends BaseActivity {

    /**
     * The length of this array sets the page count, and its order must match the fragments array.
     */
    private String[] tabTitles = {"股票", "组合"};
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private SNBSearchView searchView;
    private FragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_search_stock_cube_activity);
        initActionBar();
        enableSwipeBackFromEdge();
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
        searchView = (SNBSearchView) findViewById(R.id.search_view);
        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Only scroll state changes react, so swiping to the other tab re-sends the current text
        // to the page being shown.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updateSearchKeyword();
            }
        });
        // Every edit re-sends the whole input text, not just the changed part.
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSearchKeyword();
            }
        });
        searchView.setShowClose(false);
        searchView.setHintText(getString(R.string.search_cube_stock));
        searchView.setup(this);
        // An empty saved history hides the tabs until the user types or swipes.
        String stockHistories = PrivilegePreferences.getString(this,
                "search_stock_history", "");
        if (TextUtils.isEmpty(stockHistories)) {
            tabIndicator.setVisibility(View.GONE);
        }
        // Both fragments share the same input view, so the text stays the same when switching
        // tabs.
        final StockSearchFragment stockSearchFragment = new StockSearchFragment();
        stockSearchFragment.setEditText(searchView.getInputView());
        stockSearchFragment.setAdapterType(1);
        final CubeSearchFragment cubeSearchFragment = new CubeSearchFragment();
        cubeSearchFragment.setEditText(searchView.getInputView());
        cubeSearchFragment.setAdapterType(1);
        // Index 0 is the stock page and index 1 is the portfolio page, matching the casts in
        // updateSearchKeyword.
        fragments = new Fragment[]{stockSearchFragment, cubeSearchFragment};
    }

    /**
     * The support action bar is hidden, and the layout's own back row and title stand in for it.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        View actionBackView = findViewById(R.id.rl_action_back);
        TextView actionBackText = (TextView) findViewById(R.id.tv_action_back);
        TextView actionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title_1);
        actionBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBarTitle.setText("添加股票或组合");
        actionBackText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, this));
    }

    /**
     * For example, if the user types "abc" while page 1 is showing, only the portfolio fragment
     * gets "abc". Swiping to page 0 then sends "abc" to the stock fragment.
     */
    private void updateSearchKeyword() {
        tabIndicator.setVisibility(View.VISIBLE);
        String keyword = searchView.getInputText();
        if (viewPager.getCurrentItem() == 0) {
            ((StockSearchFragment) pagerAdapter.getItem(0)).updateKeyword(keyword);
        } else if (viewPager.getCurrentItem() == 1) {
            ((CubeSearchFragment) pagerAdapter.getItem(1)).updateKeyword(keyword);
        }
    }

    private class ViewPageAdapter extends FragmentPagerAdapter {

        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With getCount returning 2, positions are 0 or 1, and the modulo keeps any index
            // inside the array.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public Fragment getItem(int position) {
            // The same prebuilt instances are returned every time rather than new fragments being
            // created.
            return fragments[position % fragments.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            super.applyTheme();
    }
}
