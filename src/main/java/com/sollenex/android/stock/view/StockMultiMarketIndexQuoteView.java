/*
 * A FrameLayout that shows three market index pages, one StockIndexQuoteContainerFragment per tab,
 * and switches them all between a contracted single-line state and an expanded chart state.
 * setContainerFragment must be called before any other method, because it inflates the layout and
 * creates the pager and adapter that the other methods use without null checks. The adapter
 * records each fragment it instantiates in pages, ordered by position, and the view sends service,
 * container, pause, resume, contract and expand calls to every fragment in that list.
 * currentMarketIndex is shared by page selection, the adapter's getItem and refreshDefaultItems.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockMultiMarketIndexQuoteView extends FrameLayout {
    private View tabWrapper;
    private TabPageIndicator tabIndicator;
    private StockQuoteIndexViewPager pager;
    private StockIndexQuotePagerAdapter pagerAdapter;
    private View contractArrow;
    private View maskView;

    /**
     * Position 0 to 2 of the selected market tab, set by setCurrentMarket,
     * setCurrentMarketByStockType and onPageSelected, and read by getItem when it builds each
     * fragment.
     */
    private int currentMarketIndex;
    /**
     * True only after setCurrentMarket received an unrecognised name; while set, onPageSelected
     * writes each selected position to the preference key that setCurrentMarket reads back.
     */
    private boolean useSavedMarket;

    /**
     * Pressing the chart locks pager swiping so the gesture stays on the chart. Swiping is only
     * re-enabled by onPressEnd.
     */
    private DragListener chartPressListener = new DragListener() {
        @Override
        public void onDragStart(float mouseX, float mouseY) {
            pager.setSwipeEnable(false);
        }

        @Override
        public void onDrag(float x, float y) {
            // ignore
        }

        @Override
        public void onDragEnd(float x, float y) {
            // ignore
        }

        @Override
        public void onPressEnd() {
            pager.setSwipeEnable(true);
        }
    };

    /**
     * When non-null, its child fragment manager hosts the pages; otherwise initView casts the
     * context to BaseActivity and uses that activity's manager.
     */
    private Fragment containerFragment;

    private OnClickListener contractClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            contractView();
        }
    };

    private OnClickListener singleLineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            expandView();
        }
    };

    private Context context;

    /**
     * Lets touches pass through the mask (returns false) while the current page is contracted;
     * otherwise it consumes the touch and contracts every page, so a tap outside an expanded chart
     * closes it. The bounds check is needed because pages only holds fragments the pager has
     * already instantiated.
     */
    private class MaskTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (pager != null && pagerAdapter != null && pagerAdapter.pages != null
                    && pager.getCurrentItem() < pagerAdapter.pages.size()
                    && pagerAdapter.pages.get(pager.getCurrentItem()).isContractState()) {
                return false;
            }
            // intercept touch event
            contractView();
            return true;
        }
    }

    /**
     * Neither constructor inflates anything; inflation waits for setContainerFragment, because the
     * fragment manager chosen in initView depends on the container fragment.
     */
    public StockMultiMarketIndexQuoteView(@NonNull Context context) {
        super(context, null);
        this.context = context;
    }

    public StockMultiMarketIndexQuoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stock_multi_market_index_quote, this, true);

        tabWrapper = findViewById(R.id.multi_market_index_tab_wrapper);
        tabIndicator = (TabPageIndicator)findViewById(R.id.multi_market_index_tab);
        pager = (StockQuoteIndexViewPager)findViewById(R.id.multi_market_index_pager);
        contractArrow = findViewById(R.id.contract_arrow);

        // The manager has to be chosen before the adapter is built, because FragmentPagerAdapter
        // keeps it for the adapter's lifetime.
        FragmentManager fragmentManager;
        if (containerFragment != null) {
            fragmentManager = containerFragment.getChildFragmentManager();
        } else {
            fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        }

        pagerAdapter = new StockIndexQuotePagerAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        // With only three tabs, a limit of 3 reaches every page from any position, so the pager
        // instantiates all three fragments and keeps them in pages.
        pager.setOffscreenPageLimit(3);

        tabIndicator.setViewPager(pager);

        ArrayList<StockQuote> indexesListSH = new ArrayList<>();
        indexesListSH.add(new StockQuote("SH000001", "上证指数", 12));
        indexesListSH.add(new StockQuote("SZ399001", "深证成指", 12));
        indexesListSH.add(new StockQuote("SZ399006", "创业板指", 60));

        ArrayList<StockQuote> indexesListHK = new ArrayList<>();
        indexesListHK.add(new StockQuote("HKHSI", "恒生指数", 31));
        indexesListHK.add(new StockQuote("HKHSCEI", "国企指数", 31));
        indexesListHK.add(new StockQuote("HKHSCCI", "红筹指数", 31));

        ArrayList<StockQuote> indexesListUS = new ArrayList<>();
        indexesListUS.add(new StockQuote(".DJI", "道琼斯", 3));
        indexesListUS.add(new StockQuote(".IXIC", "纳斯达克", 3));
        indexesListUS.add(new StockQuote(".INX", "标普500", 3));
        
        // The call order fixes the tab positions 0, 1 and 2, which setCurrentMarket,
        // setCurrentMarketByStockType and getItem hard-code.
        pagerAdapter.addIndexStockView("沪深", indexesListSH);
        pagerAdapter.addIndexStockView("港股", indexesListHK);
        pagerAdapter.addIndexStockView("美股", indexesListUS);
        pagerAdapter.notifyDataSetChanged();

        tabIndicator.notifyDataSetChanged();
        pager.setOnPageChangeListener(pageChangeListener);

        contractArrow.setOnClickListener(contractClickListener);

        maskView = findViewById(R.id.mask_view);
        maskView.setOnTouchListener(new MaskTouchListener());
        // Posted so it runs after the current message, leaving the helper view visible until then.
        post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.view_pager_height_help).setVisibility(View.GONE);
            }
        });
    }

    /**
     * The three tab names map to positions 0 to 2 and turn saving off; any other name restores the
     * saved position (0 if none was saved) and turns saving on. marketName must be non-null,
     * because equals is called on it.
     */
    public void setCurrentMarket(String marketName){
        if (marketName.equals("沪深")) {
            currentMarketIndex = 0;
            useSavedMarket = false;
        } else if (marketName.equals("港股")) {
            currentMarketIndex = 1;
            useSavedMarket = false;
        } else if (marketName.equals("美股")) {
            currentMarketIndex = 2;
            useSavedMarket = false;
        } else {
            currentMarketIndex = PrivilegePreferences.getInt(getContext(), "stock_quote_index_market_selected", 0);
            useSavedMarket = true;
        }

        pager.setCurrentItem(currentMarketIndex, false);
    }

    /**
     * The US check runs first, then the HK check, and any other type falls back to position 0;
     * useSavedMarket is left unchanged.
     */
    public void setCurrentMarketByStockType(int stockType){
        if (PriceFormatter.isUsStock(stockType)) {
            currentMarketIndex = 2;
        } else if (PriceFormatter.isHkStock(stockType)) {
            currentMarketIndex = 1;
        } else {
            currentMarketIndex = 0;
        }

        pager.setCurrentItem(currentMarketIndex, false);
    }

    /**
     * Posted so the pager has had a chance to instantiate its pages; only the fragments already in
     * pages when the runnable runs receive the service.
     */
    public void setService(final MessageService service){
        post(new Runnable() {
            @Override
            public void run() {
                List<StockIndexQuoteContainerFragment> fragments = pagerAdapter.pages;
                if (fragments != null) {
                    for (StockIndexQuoteContainerFragment fragment: fragments) {
                        fragment.setService(service);
                    }
                }
            }
        });
    }

    /**
     * Every page is switched using the tab name of the current market, not its own tab name as
     * onPageSelected does; for example, with currentMarketIndex 1 all three pages get
     * tabNames.get(1).
     */
    public void refreshDefaultItems() {
        if (pagerAdapter != null && pagerAdapter.pages != null && pagerAdapter.pages.size() > 0) {
            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                pagerAdapter.pages.get(i).switchToDefaultItem(pagerAdapter.tabNames.get(currentMarketIndex));
            }
        }
    }

    public void pause() {
        List<StockIndexQuoteContainerFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (StockIndexQuoteContainerFragment fragment: fragments) {
                fragment.onPause();
            }
        }

        // resume does not show the tab wrapper again; only expandView makes it visible.
        tabWrapper.setVisibility(GONE);
    }

    /**
     * Restarts the pages' updates after pause.
     */
    public void resume() {
        List<StockIndexQuoteContainerFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (StockIndexQuoteContainerFragment fragment: fragments) {
                fragment.onResume();
            }
        }
    }

    /**
     * 收起全部分页中曲线
     * 用于收起返回事件
     *
     * @return true if the pages were contracted
     */
    public boolean tryContract() {
        // Returns true only when the current page is expanded, so a back press can be consumed to
        // contract it; in every other case the caller handles the press.
        if (pager != null && pagerAdapter != null && pagerAdapter.pages != null
                && pager.getCurrentItem() < pagerAdapter.pages.size()) {
            StockIndexQuoteContainerFragment fragment = pagerAdapter.pages.get(pager.getCurrentItem());
            if (!fragment.isContractState()) {
                contractView();
                return true;
            }
        }
        return false;
    }

    public void setContainerFragment(final Fragment fragment) {
        this.containerFragment = fragment;
        // Inflates the layout here, since the container fragment must be known before the
        // adapter's fragment manager is picked.
        initView(context);

        // Posted for the same reason as in setService: pages fills only as the pager instantiates
        // fragments.
        post(new Runnable() {
            @Override
            public void run() {
                List<StockIndexQuoteContainerFragment> fragments = pagerAdapter.pages;
                if (fragments != null) {
                    for (StockIndexQuoteContainerFragment containerFragment: fragments) {
                        containerFragment.setContainerFragment(fragment);
                    }
                }
            }
        });
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The position is saved only when the market was restored from preferences, so an
            // explicit market from setCurrentMarket or setCurrentMarketByStockType is not written
            // back.
            if (useSavedMarket) {
                PrivilegePreferences.putInt(getContext(), "stock_quote_index_market_selected", position);
            }
            currentMarketIndex = position;
            // Guards against a selection event that arrives before the fragment at that position
            // has been recorded in pages.
            if (position < pagerAdapter.pages.size()) {
                tabIndicator.setCurrentItem(position);
                pagerAdapter.pages.get(position).switchToDefaultItem(pagerAdapter.tabNames.get(position));
            }
            // 切换选项卡
            EventTracker.track(1600, 117);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Each page gets state 1 before contract(). Hiding the tabs and disabling swiping keeps the
     * pager on the current page until expandView runs.
     */
    public void contractView() {
        List<StockIndexQuoteContainerFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (StockIndexQuoteContainerFragment fragment: fragments) {
                fragment.updateState(1);
                fragment.contract();
            }
        }

        tabWrapper.setVisibility(View.GONE);
        pager.setSwipeEnable(false);
    }

    /**
     * Mirrors contractView with state 2 and expandChart, then shows the tabs, syncs the indicator
     * to the pager's page and re-enables swiping.
     */
    private void expandView() {
        List<StockIndexQuoteContainerFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (StockIndexQuoteContainerFragment fragment: fragments) {
                fragment.updateState(2);
                fragment.expandChart();
            }
        }

        tabWrapper.setVisibility(View.VISIBLE);
        tabIndicator.setCurrentItem(pager.getCurrentItem());
        pager.setSwipeEnable(true);
    }

    public class StockIndexQuotePagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled by instantiateItem, not by getItem, so it also records fragments that the
         * fragment manager restores or reuses.
         */
        List<StockIndexQuoteContainerFragment> pages = new ArrayList<>();
        ArrayList<String> tabNames = new ArrayList<>();
        Map<String, ArrayList<StockQuote>> indexesMap = new HashMap<>();
        /**
         * Parallel to pages: entry i holds the pager position of pages.get(i), which lets
         * instantiateItem find or insert a page by position.
         */
        private final List<Integer> pagePositions = new ArrayList<>();

        public StockIndexQuotePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The tab name is both the map key and the title; a repeated name would replace the
         * earlier index list but still add a second tab.
         */
        public void addIndexStockView(String tabName, ArrayList<StockQuote> indexes) {
            indexesMap.put(tabName, indexes);
            tabNames.add(tabName);
        }

        /**
         * Every branch ends with the tab name at currentMarketIndex as the current tab. The new
         * fragment also gets its own tab name, all tab names and its own index list.
         */
        @Override
        public Fragment getItem(int position) {
            String currentTab = tabNames.get(currentMarketIndex);
            if (currentMarketIndex == 1) {
                currentTab = tabNames.get(1);
            } else if (currentMarketIndex == 2) {
                currentTab = tabNames.get(2);
            }
            return StockIndexQuoteContainerFragment.newInstance(currentTab, tabNames.get(position), tabNames, indexesMap.get(tabNames.get(position)));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, or one newly
            // created through getItem; the listeners are set again in both cases.
            StockIndexQuoteContainerFragment fragment = (StockIndexQuoteContainerFragment) super.instantiateItem(container, position);
            fragment.setOnChartPressListener(chartPressListener);
            fragment.setOnSingleLineViewClickListener(singleLineClickListener);
            // pages is kept in position order, and a re-instantiated page replaces its old entry.
            int index = pagePositions.indexOf(position);
            if (index >= 0) {
                pages.set(index, fragment);
            } else {
                // Finds the first recorded position greater than the new one; for example, with
                // pagePositions [0, 2] and position 1, the loop stops at index 1 and the lists
                // become [0, 1, 2] with the fragment stored at index 1.
                index = 0;
                while (index < pagePositions.size() && pagePositions.get(index) < position) {
                    index++;
                }
                pagePositions.add(index, position);
                pages.add(index, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged re-instantiate all pages; the existing
         * entries in pages are replaced rather than duplicated.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
