/*
 * Shows a detail screen for one sales branch of a stock. start packs a quote, branch id and branch
 * name into the intent, and onCreate reads them back, puts the name in a header and builds two
 * fragments (operation history, operation style) that each get the quote and branch id. The inner
 * adapter serves those fragments and the string-array titles to the pager, which a
 * TabPageIndicator turns into tabs. Each page selection sends an analytics event through trackTab.
 * The fragments list and titles array are shared by onCreate and the adapter, so both are filled
 * before the adapter is set.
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
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fund.longhu.OperationHistoryFragment;
import com.sollenex.android.stock.fund.longhu.OperationStyleFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;

import java.util.ArrayList;

public class SalesDepartmentDetailActivity extends BaseActivity implements TouchListener, DragListener{

    private NonSwipeableViewPager pager;
    /**
     * Read by the adapter at the same index as fragments, so entry 0 labels the history page and
     * entry 1 the style page.
     */
    private String[] titles;
    private TabPageIndicator indicator;
    /**
     * Pre-built page fragments handed out by the adapter. They are created once in onCreate, not
     * on each getItem call.
     */
    private ArrayList<Fragment> fragments;

    /**
     * The extra keys here must match the ones onCreate reads. A missing extra comes back as null
     * and is passed on unchanged to the header and fragments.
     */
    public static void start(Context context, StockQuote stockQuote, String branchId, String branchName) {
        Intent intent = new Intent(context, SalesDepartmentDetailActivity.class);
        intent.putExtra("extra_stock_quote", stockQuote);
        intent.putExtra("extra_branch_id", branchId);
        intent.putExtra("extra_branch_name", branchName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_department_detail);
        initToolbar();

        StockQuote stockQuote = getIntent().getParcelableExtra("extra_stock_quote");
        String branchId = getIntent().getStringExtra("extra_branch_id");
        String branchName = getIntent().getStringExtra("extra_branch_name");

        setTitle("营业部详情");

        // titles must hold at least as many entries as fragments, or getPageTitle throws
        // ArrayIndexOutOfBoundsException.
        titles = getResources().getStringArray(R.array.sales_department);
        TextView departmentName = (TextView) findViewById(R.id.sales_department_name);
        departmentName.setText(branchName);
        indicator = (TabPageIndicator) findViewById(R.id.sales_department_indicator);
        pager = (NonSwipeableViewPager) findViewById(R.id.sales_department_pager);
        pager.setEnabled(false);
        fragments = new ArrayList<>();
        // Both fragments get the same quote and branch id, so the two tabs describe the same
        // branch.
        OperationHistoryFragment operationHistoryFragment = OperationHistoryFragment.getInstance(stockQuote,branchId);
        OperationStyleFragment operationStyleFragment = OperationStyleFragment.getInstance(stockQuote,branchId);
        fragments.add(operationHistoryFragment);
        fragments.add(operationStyleFragment);

        // The adapter must be set before indicator.setViewPager, because TabPageIndicator rejects
        // a pager that has no adapter and reads its count and titles to build the tabs.
        pager.setAdapter(new SalesDepartmentDetailAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The positions follow the order of fragments: 0 is history and 1 is style. Any
                // other position sends no event.
                switch (position) {
                    case 0:
                        trackTab("操作历史");
                        break;
                    case 1:
                        trackTab("营业部风格");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(0, true);
        indicator.setViewPager(pager);
    }

    /**
     * Builds an event from two fixed numeric ids plus a "tab" property holding the given label,
     * then hands it to EventTracker.
     */
    private void trackTab(String tabName) {
        TrackEvent trackEvent = new TrackEvent(2805, 71);
        trackEvent.addProperty("tab",tabName );
        EventTracker.track(trackEvent);
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night style. Otherwise the base activity picks the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    public void onPressEnd() {

    }

    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onDragStart(float x, float y) {

    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void onDragEnd(float x, float y) {

    }

    /**
     * Serves the activity's own fragments list and titles array, so getCount is 2 and a position
     * selects the same index in both.
     */
    class SalesDepartmentDetailAdapter extends FragmentPagerAdapter {

        public SalesDepartmentDetailAdapter(FragmentManager fm) {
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

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Marked @Nullable by signature, but it returns the array entry directly and never
            // returns null itself.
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
