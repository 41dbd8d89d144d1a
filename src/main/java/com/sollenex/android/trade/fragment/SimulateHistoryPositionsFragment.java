/*
 * Loads a simulated account's historical positions, grouped by market, and shows one swipeable tab
 * per market above a tab indicator. onCreate reads the account from the arguments and, after a
 * restore, collects the tab fragments the child manager already holds. onViewCreated sends the
 * request, and its response stores the market list, may show the empty tip, then builds the pager.
 * The adapter builds tab fragments lazily from simulateMarketPositions, so setupView must run only
 * after the response has set that list. Each tab is an ItemFragment that lists one market's
 * positions and opens the profit detail page for a tapped symbol.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.adapter.SimulateHistoryPositionListAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史持仓列表
 */
public class SimulateHistoryPositionsFragment extends BaseFragment {

    /**
     * Arguments key for the parcelable SimulateAccount that onCreate reads.
     */
    public static final String ARG_SIMULATE_ACCOUNT = "arg_simulate_account";

    private SimulateAccount simulateAccount;
    /**
     * Set in onResponse and read by getCount, getPageTitle, initFragments and
     * setOffscreenPageLimit, so it must be set before setupView runs.
     */
    private List<SimulateMarketPosition> simulateMarketPositions;

    /**
     * Tab fragments indexed by page position; they are built by initFragments or recovered in
     * onCreate, and instantiateItem overwrites each slot with the instance the manager actually
     * attaches.
     */
    private Fragment[] tabFragments;

    private SwitchSwipeEnableViewPager mViewPager;
    private TabPageIndicator pagerIndicator;


    @Override
    protected Boolean shouldSupportSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("历史持仓");
        ((BaseActivity) getActivity()).resetActionBar();

        if (getArguments() != null) {
            simulateAccount = getArguments().getParcelable(ARG_SIMULATE_ACCOUNT);
        }

        // After recreation the child FragmentManager already holds the old tab fragments, so they
        // are gathered here and getItemInstance does not build a second set.
        if (savedInstanceState != null) {
            if (getChildFragmentManager().getFragments() != null) {
                tabFragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_simulate_position_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData();
    }

    private void requestData() {
        showProgressDialog();
        // The account must be non-null here because its aid selects the history; the progress
        // dialog stays up until one of the two callbacks dismisses it.
        ApiSession.getHttpClient().getSimulateHistoryPositions(simulateAccount.getAid(), new HttpCallback<List<SimulateMarketPosition>>() {

            @Override
            public void onResponse(List<SimulateMarketPosition> simulateMarketPositions) {
                dismissProgressDialog();

                SimulateHistoryPositionsFragment.this.simulateMarketPositions = simulateMarketPositions;
                for (SimulateMarketPosition marketPosition : SimulateHistoryPositionsFragment.this.simulateMarketPositions) {
                    // Only an ALL entry whose list is null or empty brings up the empty tip; empty
                    // lists in other markets do not, and the pager is built in both cases.
                    if (marketPosition.getMarket() != null && marketPosition.getMarket().equals(SimulateMarket.ALL) && (marketPosition.getList() == null || marketPosition.getList().size() == 0)) {
                        showEmptyView();
                        break;
                    }
                }
                setupView();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // On error no pager is built, so the page shows only its inflated layout.
                dismissProgressDialog();
                ToastUtil.showError(exception, true);
            }
        });
    }

    private void showEmptyView() {
        View emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.VISIBLE);
        TextView tipDescView = emptyView.findViewById(R.id.empty_desc);
        tipDescView.setText(R.string.trade_simulate_history_position_empty_tip);
    }

    private void setupView() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        // The limit equals the number of markets, so with 3 markets every tab stays alive after
        // its first creation instead of being rebuilt on swipe.
        mViewPager.setOffscreenPageLimit(simulateMarketPositions.size());

        pagerIndicator = findViewById(R.id.indicator);
        pagerIndicator.setViewPager(mViewPager);
    }


    private Fragment getItemInstance(int position) {
        // A null or empty array builds fragments for every market at once; position must be below
        // simulateMarketPositions.size().
        if (tabFragments == null || tabFragments.length <= 0) {
            initFragments();
        }
        return tabFragments[position];
    }

    private void initFragments() {
        tabFragments = new ItemFragment[simulateMarketPositions.size()];
        for (int i = 0; i < simulateMarketPositions.size(); i++) {
            ItemFragment tabFragment = new ItemFragment();
            Bundle argument = new Bundle();
            // Each tab gets its market entry and the account as arguments, so it can rebuild its
            // state after recreation without the parent.
            argument.putParcelable(ItemFragment.ARG_MARKET_POSITION, simulateMarketPositions.get(i));
            argument.putParcelable(ItemFragment.ARG_SIMULATE_ACCOUNT, simulateAccount);
            tabFragment.setArguments(argument);
            tabFragments[i] = tabFragment;
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getItemInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentPagerAdapter super call reuses a fragment the manager already holds for
            // this position and calls getItem only when none exists; storing the result keeps
            // tabFragments in step with the fragment actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tabFragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from the market names at the same index that getItem uses.
            return simulateMarketPositions.get(position).getName();
        }

        @Override
        public int getCount() {
            return simulateMarketPositions.size();
        }
    }


    /**
     * Shows one market's positions in a pull-to-refresh list with a header row; tapping a position
     * opens SimulateProfitDetailFragment for its symbol.
     */
    public static class ItemFragment extends BaseFragment {

        public static final String ARG_MARKET_POSITION = "arg_market_position";
        public static final String ARG_SIMULATE_ACCOUNT = "arg_simulate_account";

        private SimulateAccount simulateAccount;
        private SimulateMarketPosition marketPosition;

        private SimulateHistoryPositionListAdapter adapter;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                marketPosition = getArguments().getParcelable(ARG_MARKET_POSITION);
                simulateAccount = getArguments().getParcelable(ARG_SIMULATE_ACCOUNT);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.trade_simulate_history_positions_list_view, container, false);
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            final SNBPullToRefreshListView refreshListView = findViewById(R.id.sw_list);
            // The adapter outlives view recreation while the fragment stays in the pager, so the
            // items from the arguments are set only once; the cast requires getList to hold an
            // ArrayList.
            if (adapter == null) {
                adapter = new SimulateHistoryPositionListAdapter(getActivity());
                adapter.setItems((ArrayList<SimulatePosition>) marketPosition.getList());
            }
            refreshListView.setAdapter(adapter);

            View headerViews = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_history_position_list_header, null, false);
            ((ListView) refreshListView.getRefreshableView()).addHeaderView(headerViews);
            ((ListView) refreshListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count the header rows, so they are subtracted to get the
                    // adapter index: with one header, position 1 maps to item 0 and a tap on the
                    // header (0) gives -1 and returns.
                    position = position - ((ListView) refreshListView.getRefreshableView()).getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                    SimulatePosition simulatePosition = adapter.getItems().get(position);

                    Bundle bundle = new Bundle();
                    // These literal keys equal SimulateProfitDetailFragment.ARG_SIMULATE_ACCOUNT
                    // and ARG_SYMBOL, which its init reads.
                    bundle.putParcelable("ARG_SIMULATE_ACCOUNT", simulateAccount);
                    bundle.putString("ARG_SYMBOL", simulatePosition.getSymbol());
                    Intent intent = SingleFragmentActivity.createIntent(getContext(), SimulateProfitDetailFragment.class, bundle);
                    startActivity(intent);
                }
            });
        }
    }

}
