/*
 * Shows a pager of IndustryRankTable pages, one per type code, and refreshes the visible one every
 * 15 seconds. init, run from onCreate, picks the tab titles and type codes from the page-type
 * argument. onViewCreated then sets the title, builds the pager and starts the refresh loop. The
 * adapter stores each table it creates in the pages SparseArray under its position. The tab-change
 * listener and the scheduled task both look up currentPos there: a tab switch calls autoRefresh
 * and the timer calls refresh. The executor is shut down and dropped in onDestroyView, so each new
 * view starts a fresh loop.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.view.IndustryRankTable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class QuoteCenterIndustryTableFragment extends BaseFragment {
    public static final String ARG_ORDER_BY = "arg_order_by";
    public static final String ARG_ORDER = "arg_order";
    public static final String ARG_PAGE_TYPE = "arg_page_type";

    /**
     * Maps pager position to the table built for it; a position has no entry until the adapter has
     * instantiated it.
     */
    private SparseArray<IndustryRankTable> pages;
    private int currentPos;
    private String pageType;
    private final String orderDefault = "desc";
    private final String orderByDefault = "percent";

    private String[] tabTitles = {"行业", "概念", "地区"};
    /**
     * Type codes parallel to tabTitles: index i of each array describes the same tab.
     */
    private String[] types = {"SW2014", "0003", "AREA"};

    //刷新行情间隔 15s
    private final long LOOP_PERIOD = 15;
    /**
     * Single worker thread, so loopRefresh runs off the main thread; created lazily in
     * startLoopTask and set back to null in stopLoopTask.
     */
    private ScheduledThreadPoolExecutor executor;

    private NonSwipeableViewPager viewPager;
    private TabPageIndicator indicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_quote_center_industry_list, container, false);
    }

    private void init() {
        // Requires arguments to be present and falls back to "SW2014" when the type is absent. A
        // type matching none of the cases keeps the three-entry defaults from the field
        // initializers, and the indexOf lookup in initView then yields -1.
        pageType = getArguments().getString(ARG_PAGE_TYPE, "SW2014");
        pages = new SparseArray<>();
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                tabTitles = new String[]{"行业", "概念", "地区"};
                types = new String[]{"SW2014", "0003", "AREA"};
                break;
            case "GICS":
            case "0004":
                tabTitles = new String[]{"行业", "概念"};
                types = new String[]{"GICS", "0004"};
                break;
            case "HS":
                tabTitles = new String[]{"行业"};
                types = new String[]{"HS"};
                break;
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).resetActionBar();
        initTitle();
        initView();
        startLoopTask();
    }

    private void initTitle() {
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                setTitle(getString(R.string.quote_center_hs_plate_title));
                break;
            case "GICS":
            case "0004":
                setTitle(getString(R.string.quote_center_us_plate_title));
                break;
            case "HS":
                setTitle(getString(R.string.quote_center_hk_plate_title));
                break;
        }
    }

    private void initView() {
        indicator = getView().findViewById(R.id.indicator);
        viewPager = getView().findViewById(R.id.view_pager);
        // The limit equals the tab count, so every page stays instantiated once created and each
        // table remains reachable through pages.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position > pages.size()) {
                    return;
                }
                currentPos = position;
                refreshSelectedTab(currentPos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setAdapter(viewPagerAdapter);
        indicator.setViewPager(viewPager);
        if (tabTitles.length > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        //设置当前tab
        List<String> typeList = Arrays.asList(types);
        // Opens on the tab whose code matches the requested type. For example, "0004" selects
        // {"GICS", "0004"}, indexOf returns 1, and the second tab is shown.
        currentPos = typeList.indexOf(pageType);
        viewPager.setCurrentItem(currentPos);
    }

    public int getCurrentPos() {
        return currentPos;
    }

    /**
     * Runs on tab selection; the null check covers a position whose table has not been built yet.
     */
    private void refreshSelectedTab(int currentPos) {
        if (pages.get(currentPos) != null) {
            pages.get(currentPos).autoRefresh();
        }
    }

    /**
     * Called from the timer task on the executor thread, with the same null guard as
     * refreshSelectedTab.
     */
    private void loopRefresh(int currentPos) {
        if (pages.get(currentPos) != null) {
            pages.get(currentPos).refresh();
        }
    }

    private PagerAdapter viewPagerAdapter = new PagerAdapter() {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each table gets this fragment, the type code for its position, and the sort field
            // and order from the arguments, defaulting to "percent" and "desc".
            IndustryRankTable table = new IndustryRankTable(QuoteCenterIndustryTableFragment.this, types[position],
                    getArguments().getString(ARG_ORDER_BY, orderByDefault), getArguments().getString(ARG_ORDER, orderDefault));
            pages.put(position, table);

            container.addView(table.getRootView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            table.getRootView().setTag(position);

            // The root view is the page key, which is why isViewFromObject compares by identity.
            return table.getRootView();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the table stays in pages, so refreshes can still reach it.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // Reads currentPos on every run, so the loop follows whichever tab is selected at that
            // moment.
            loopRefresh(currentPos);
        }
    };

    /**
     * 开启刷新定时任务
     */
    private void startLoopTask() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        // First run comes after 15 seconds, and each later run 15 seconds after the previous one
        // finishes. Because of the fixed delay, a slow refresh never overlaps the next one.
        executor.scheduleWithFixedDelay(task, LOOP_PERIOD, LOOP_PERIOD, TimeUnit.SECONDS);
    }

    /**
     * 关闭刷新task
     */
    private void stopLoopTask() {
        if (executor != null && !executor.isTerminating()) {
            // shutdownNow cancels pending runs. Nulling the field lets the next startLoopTask
            // build a new executor instead of scheduling on a dead one.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here ties the refresh loop to the view's lifetime, matching the start in
        // onViewCreated.
        stopLoopTask();
    }

    @Override
    protected Boolean shouldSupportSwipeBack() {
        return false;
    }
}
