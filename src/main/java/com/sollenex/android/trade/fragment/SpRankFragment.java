/*
 * Shows a set of rank lists, one per period page in a view pager, and fills them from a presenter.
 * onViewCreated wires the pager, tab indicator and filter popup, then asks the presenter for the
 * first period. The presenter answers through addRankData, which finds that page's list view by
 * the period's position and installs or updates its adapter. Selecting a page, scrolling to the
 * end of a list and picking a filter entry all call loadRankList again. Lists are reached through
 * the pager's children by position, so every page must stay attached.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.trade.adapter.RankPageAdapter;
import com.sollenex.android.trade.adapter.SpRankListAdapter;
import com.sollenex.android.trade.contract.SpRankContract;
import com.sollenex.android.trade.model.SpRank;
import com.sollenex.android.trade.presenter.SpRankPresenter;
import com.sollenex.android.trade.view.LoadingMoreListView;
import com.sollenex.android.trade.view.TextListPopup;

import java.util.List;

public class SpRankFragment extends MVPBaseFragment<SpRankContract.SpRankPresenter>
        implements AdapterView.OnItemClickListener, SpRankContract.SpRankView, LoadingMoreListView.OnLoadMoreListener, TextListPopup.OnItemSelectedListener {


    /**
     * Labels for the filter popup; filterTitlesSelected holds the text put on the filter button
     * and is read with the same index, so both arrays must keep the same length and order.
     */
    private final String[] filterTitles = {"总榜", "我关注的"};
    private final String[] filterTitlesSelected = {"总榜", "关注"};

    private TabPageIndicator tabIndicator;
    private SNBViewPager viewPager;

    private RankPageAdapter rankPageAdapter;
    private PageChangeListener onPageChangeListener = new PageChangeListener();
    private View rankFilterView;
    private TextView rankFilterTextView;
    private TextListPopup floatListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_sp_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabIndicator = (TabPageIndicator) findViewById(R.id.rank_tab_indicator);
        viewPager = (SNBViewPager) findViewById(R.id.rank_view_pager);
        rankFilterView = findViewById(R.id.rank_filter);
        rankFilterTextView = (TextView) findViewById(R.id.rank_filter_text);

        rankPageAdapter = new RankPageAdapter(getActivity(), this, this);
        viewPager.setAdapter(rankPageAdapter);
        tabIndicator.setViewPager(viewPager);
        // Keeping every page alive off screen lets getListViewByPosition reach any page through
        // viewPager.getChildAt at any time.
        viewPager.setOffscreenPageLimit(rankPageAdapter.getCount());
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // The first page is loaded here directly; other pages load when they are selected.
        mPresenter.loadRankList(rankPageAdapter.getPeriod(0), false);

        floatListView = new TextListPopup(getActivity(), filterTitles);
        floatListView.setOnItemSelectedListener(this);

        rankFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the popup 20 dp to the left of the filter view.
                floatListView.showAsDropDown(rankFilterView, (int) -DensityUtil.dp2px(20.0F), 0);
            }
        });
    }

    @Override
    public SpRankContract.SpRankPresenter createPresenter() {
        return new SpRankPresenter(this);
    }

    public static SpRankFragment newInstance() {
        return new SpRankFragment();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A failure during the lookup, such as the page view not existing yet, is swallowed
            // and leaves listAdapter null, which forces a reload below.
            SpRankListAdapter listAdapter = null;
            try {
                listAdapter = getListAdapterByPosition(position);
            } catch (Exception e) {
            }
            String period = rankPageAdapter.getPeriod(position);
            // reload when the page has no data yet
            if (listAdapter == null || listAdapter.getCount() == 0
                    || mPresenter.getRankIndex(period) == 0) {
                mPresenter.loadRankList(period, false);
            }
            EventTracker.trackEvent(3405, 9);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener added in onViewCreated, so the pager stops calling into this
        // fragment.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void addRankData(String period, int index, List<SpRank> items) {
        // A null list leaves the page untouched, including its loading footer.
        if (items == null) {
            return;
        }

        SpRankListAdapter listAdapter = getListAdapterByPeriod(period);
        int position = rankPageAdapter.getPositionByPeriod(period);
        LoadingMoreListView listView = getListViewByPosition(position);

        // Fewer than 20 items, or index 5, ends loading more. For example, 12 items at index 2
        // stops it, while 20 items at index 3 leaves it open.
        if (items.size() < 20 || index == 5) {
            listView.setLoadMoreEnd("");
        }

        listView.finishLoading();

        // The first delivery for a page installs a new adapter; later deliveries reuse it.
        if (listAdapter == null) {
            listAdapter = new SpRankListAdapter(getActivity());
            listView.setAdapter(listAdapter);
        }

        // The second argument is true only for index 0 or 1.
        listAdapter.updateRanks(items, index <= 1);
        // When the adapter holds no rows, the page's own empty view is attached to the list.
        if (listAdapter.getCount() == 0) {
            listView.setEmptyView(viewPager.getChildAt(position).findViewById(R.id.sp_live_rank_empty_view));
        }

    }


    private SpRankListAdapter getListAdapterByPeriod(final String period) {
        return getListAdapterByPosition(rankPageAdapter.getPositionByPeriod(period));
    }

    private SpRankListAdapter getListAdapterByPosition(int position) {
        ListAdapter listAdapter = getListViewByPosition(position).getAdapter();
        if (listAdapter != null) {
            // The list's adapter is expected to be a HeaderViewListAdapter; the cast unwraps the
            // rank adapter, and any other adapter type would throw here.
            return (SpRankListAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            return null;
        }
    }


    private LoadingMoreListView getListViewByPosition(int position) {
        // Each page's root is a ViewGroup whose first child is the list, and the pager's child
        // order must match page positions.
        return (LoadingMoreListView) ((ViewGroup) viewPager.getChildAt(position)).getChildAt(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SpRank rank = (SpRank) parent.getAdapter().getItem(position);
        if (rank == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CubeActivity.class);
        intent.putExtra("extra_cube_symbol", rank.getSymbol());
        startActivity(intent);
    }

    @Override
    public void onLoadMore(final LoadingMoreListView listView) {
        // Finds the page from the list's parent index in the pager, the reverse of
        // getListViewByPosition.
        int position = viewPager.indexOfChild((View) listView.getParent());
        mPresenter.loadRankList(rankPageAdapter.getPeriod(position), false);
    }

    @Override
    public void onSNBFloatListItemClick(String title, int position) {
        // Entry 0 selects rank type 1; any other entry selects type 0.
        if (position == 0) {
            mPresenter.selectRankType(1);
        } else {
            mPresenter.selectRankType(0);
        }

        rankFilterTextView.setText(filterTitlesSelected[position]);
        // Load more is re-enabled on every page before reloading, since an earlier short result
        // may have ended it.
        resetListView();

        String period = rankPageAdapter.getPeriod(viewPager.getCurrentItem());

        // Passes true, unlike the other loads, and only for the page on screen; other pages load
        // through onPageSelected when their list is empty or their index is 0.
        mPresenter.loadRankList(period, true);

        EventTracker.trackEvent(3405, 10);

    }

    private void resetListView() {
        for (int i = 0; i < rankPageAdapter.getCount(); i++) {
            LoadingMoreListView listView = getListViewByPosition(i);
            listView.enableLoadMore();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes the popup, if it has been created.
        if (hidden) {
            if (floatListView != null) {
                floatListView.dismiss();
            }
        }
    }
}
