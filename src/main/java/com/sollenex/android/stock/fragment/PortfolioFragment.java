/*
 * Shows the user's portfolio groups of one category as pages of a ViewPager with a tab indicator;
 * GroupPagerAdapter builds each page as a NewPortfolioItemFragment from mPortfolios.
 * reloadPortfolio fetches the groups and makes the pager rebuild every page. On a page change, the
 * shown page is told it is visible, the container's index bar follows that group's market, and the
 * quote query restarts with the page's visible symbols. Quote results and sort state arrive over
 * EventBus on the main thread and go only to the current page. The sort fields stay here for pages
 * to read through SortCallback.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.Query;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Quotec;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One tab of the portfolio container: the user's groups of one category (1 stock, 2 fund, 3 cube)
 * as pages, each a NewPortfolioItemFragment. It keeps the sort shared by the pages and pushes live
 * quotes to the page shown.
 */
public class PortfolioFragment extends BaseFragment implements BaseFragment.RefreshListener, NewPortfolioItemFragment.SortCallback {
    private static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_USER_ID = "arg_user_id";

    /**
     * Defaults apply when arguments are missing; a negative user id means the logged-in user, as
     * reloadPortfolio resolves it.
     */
    private int mCategory = 1;
    private long mUserId = -1;
    private List<Portfolio> mPortfolios = new ArrayList<>();
    private View mContainerView;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private GroupPagerAdapter mAdapter;
    private MessageService mService;
    /**
     * A single querier shared by onPortfolioListScroll, onPause and onDestroy; it can only poll
     * after setService has bound a service to it.
     */
    private QuoteHeartbeatController quoteQuerier = new QuoteHeartbeatController(new QuoteQueryEngine(2000L));

    /**
     * Sort state held for all pages; updateSortValues sets it, whether called by a page through
     * SortCallback or by onSortState.
     */
    private int sortByCurrent;
    private int sortByChange;
    private int showValueType;

    /**
     * Posted with the stocks of a group whenever they change. The loaded events below are the
     * same event as the item pages post it.
     */
    public static class PortfolioListChangeEvent {
        public List<PortfolioStock> stocks;

        public PortfolioListChangeEvent(List<PortfolioStock> stocks) {
            this.stocks = stocks;
        }
    }

    public static class PortfolioStocksLoadedEvent extends PortfolioListChangeEvent {
        public PortfolioStocksLoadedEvent(List<PortfolioStock> stocks) {
            super(stocks);
        }
    }

    public static class PortfolioStocksEvent extends PortfolioListChangeEvent {
        public PortfolioStocksEvent(List<PortfolioStock> stocks) {
            super(stocks);
        }
    }

    public static class StocksLoadedEvent extends PortfolioListChangeEvent {
        public StocksLoadedEvent(List<PortfolioStock> stocks) {
            super(stocks);
        }
    }

    /**
     * The sort chosen on the landscape list, handed back to the pages.
     */
    public static class SortStateEvent {
        public int sortByCurrent;
        public int sortByChange;
        public int sortValueType;

        public SortStateEvent(int sortByCurrent, int sortByChange, int sortValueType) {
            this.sortByCurrent = sortByCurrent;
            this.sortByChange = sortByChange;
            this.sortValueType = sortValueType;
        }
    }

    public static PortfolioFragment newInstance(int category, long userId) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategory = getArguments().getInt(ARG_CATEGORY, 1);
            mUserId = getArguments().getLong(ARG_USER_ID, -1);
        }
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while the
        // view is torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept across onCreateView calls; a later call first detaches
        // it from its old parent so it can be attached again.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_portfolio, container, false);
            mViewPager = (ViewPager) mContainerView.findViewById(R.id.portfolio_pager);
            mIndicator = (TabPageIndicator) mContainerView.findViewById(R.id.portfolio_indicator);
            mAdapter = new GroupPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mViewPager);
            mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (currentItem() != null) {
                        currentItem().onPageVisible();
                    }
                    updateStockIndexQuoteCurrentMarket();
                    onPortfolioListScroll();
                }
            });
            // The first fetch happens only when the view is first built, not on later onCreateView
            // calls.
            reloadPortfolio();
        } else if (mContainerView.getParent() != null) {
            ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
        }
        return mContainerView;
    }

    /**
     * Loads the groups of this category again; the pages keep their place by position.
     */
    public void reloadPortfolio() {
        // A negative id, such as the default -1, falls back to the logged-in user's uid.
        long uid = mUserId < 0 ? UserSession.getInstance().getUid() : mUserId;
        getSnowBallClient().fetchPortfolios(uid, null, mCategory, new HostBoundRequest<List<Portfolio>>(this) {
            @Override
            public void onResponse(List<Portfolio> portfolios) {
                // A null list, or a response arriving before the view was built, is dropped and
                // the current pages stay.
                if (portfolios == null || mAdapter == null) {
                    return;
                }
                // The response is copied, so the pager only sees the list this fragment holds.
                mPortfolios = new ArrayList<>(portfolios);
                // Together with getItemPosition returning POSITION_NONE, this makes the pager
                // recreate every page with the new groups.
                mAdapter.notifyDataSetChanged();
                mIndicator.notifyDataSetChanged();
                updateStockIndexQuoteCurrentMarket();
            }

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtil.showException(exception);
            }
        });
    }

    public void setService(MessageService service) {
        mService = service;
        // A null service is still stored, so onPortfolioListScroll then skips querying.
        if (service != null) {
            quoteQuerier.bindService(service);
        }
    }

    /**
     * The index bar of the container follows the market of the group shown: HK and US groups show
     * their indexes, other groups the saved choice.
     */
    public void updateStockIndexQuoteCurrentMarket() {
        Portfolio portfolio = currentPortfolio();
        // Only acts when the parent is a PortfolioContainerFragment.
        if (portfolio == null || !(getParentFragment() instanceof PortfolioContainerFragment)) {
            return;
        }
        // Any group other than the three listed sends an empty market string.
        String market = "";
        if (portfolio.getId() == Portfolio.PortfolioID.STOCK_PORTFOLIOID_HS) {
            market = "沪深";
        } else if (portfolio.getId() == Portfolio.PortfolioID.STOCK_PORTFOLIOID_HK) {
            market = "港股";
        } else if (portfolio.getId() == Portfolio.PortfolioID.STOCK_PORTFOLIOID_US) {
            market = "美股";
        }
        ((PortfolioContainerFragment) getParentFragment()).setStockIndexQuoteCurrentMarket(market);
    }

    /**
     * The live quotes follow the rows in sight: the query restarts with the visible symbols.
     */
    public void onPortfolioListScroll() {
        NewPortfolioItemFragment item = currentItem();
        // Stopping and clearing the query first means a missing page, a missing service or no
        // visible rows leaves no polling of old symbols.
        quoteQuerier.stop();
        quoteQuerier.forwardQuote((Query) null);
        if (item == null || mService == null) {
            return;
        }
        List<String> symbols = new ArrayList<>();
        for (PortfolioStock stock : item.getVisiblePortfolioStocks()) {
            symbols.add(stock.getSymbol());
        }
        if (symbols.isEmpty()) {
            return;
        }
        // All visible symbols go out as one comma-joined query, and polling starts only after the
        // query is set.
        quoteQuerier.forwardQuote(new SymbolQuery(NumberFormatter.join(symbols, ","), 3));
        quoteQuerier.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult event) {
        NewPortfolioItemFragment item = currentItem();
        // Each result carries one quote, so it is wrapped as a one-item list for updatePrices;
        // pages not shown get nothing.
        if (item != null && event.quote != null) {
            List<Quotec> quotes = new ArrayList<>();
            quotes.add(event.quote);
            item.updatePrices(quotes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortState(SortStateEvent event) {
        // Stored first, so pages created later read the same sort through the SortCallback
        // getters.
        updateSortValues(event.sortByCurrent, event.sortByChange, event.sortValueType);
        NewPortfolioItemFragment item = currentItem();
        if (item != null) {
            item.updateSortValues(sortByCurrent, sortByChange, showValueType);
        }
    }

    @Override
    public void refreshData() {
        NewPortfolioItemFragment item = currentItem();
        if (item != null) {
            item.refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops when the tab leaves the screen; it resumes only when onPortfolioListScroll
        // runs again.
        quoteQuerier.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quoteQuerier.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void updateSortValues(int sortByCurrent, int sortByChange, int showValueType) {
        this.sortByCurrent = sortByCurrent;
        this.sortByChange = sortByChange;
        this.showValueType = showValueType;
    }

    @Override
    public int getSortByCurrentValue() {
        return sortByCurrent;
    }

    @Override
    public int getSortByChangeValue() {
        return sortByChange;
    }

    @Override
    public int getShowValueTypeValue() {
        return showValueType;
    }

    private Portfolio currentPortfolio() {
        if (mViewPager == null || mPortfolios.isEmpty()) {
            return null;
        }
        // The pager position is clamped to the last group in case the list shrank after a reload;
        // for example, position 3 with two groups gives index 1.
        return mPortfolios.get(Math.min(mViewPager.getCurrentItem(), mPortfolios.size() - 1));
    }

    private NewPortfolioItemFragment currentItem() {
        if (mAdapter == null || mPortfolios.isEmpty()) {
            return null;
        }
        // Only a page that is instantiated and still added counts; otherwise the result is null
        // and callers skip the page.
        NewPortfolioItemFragment item = mAdapter.pages.get(mViewPager.getCurrentItem());
        return item != null && item.isAdded() ? item : null;
    }

    private class GroupPagerAdapter extends FragmentStatePagerAdapter {
        /** The pages now instantiated, by position. */
        SparseArray<NewPortfolioItemFragment> pages = new SparseArray<>();

        GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fourth argument is true only for the page at the pager's current position when
            // the page is built.
            return NewPortfolioItemFragment.newInstance(mCategory, mUserId, mPortfolios.get(position),
                    position == mViewPager.getCurrentItem(), position, false);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Recorded here and not in getItem, because FragmentStatePagerAdapter can return a
            // restored fragment without calling getItem.
            pages.put(position, (NewPortfolioItemFragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the fragment goes, so currentItem never returns a destroyed page.
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPortfolios.get(position).getName();
        }

        @Override
        public int getCount() {
            return mPortfolios.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged drops and rebuilds them all to
            // match mPortfolios.
            return POSITION_NONE;
        }
    }
}
