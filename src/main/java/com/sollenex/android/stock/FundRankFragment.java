/*
 * Builds a grouped, expandable ranking of funds. requestFundTypes fetches the fund types under a
 * parent type, and loadListData then sends one rank request per type. Each response is stored in
 * rankMap under the type name, as a column-title header followed by the rank rows.
 * completeInterfaceCount and loadGeneration coordinate the concurrent replies: stale replies are
 * dropped, groups are revealed in order as they arrive, and the whole set is handed to the adapter
 * once every request has answered. Which groups are expanded is saved to preferences and restored
 * whenever the adapter's data changes.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.view.UpdateHolderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundRankFragment extends BaseFragment implements PageVisibleCallback {
    private static final String ARG_PAGE_TITLE = "arg_page_title";
    private static final String ARG_PARENT_TYPE_ID = "arg_parent_type_id";
    public static final int GLOBAL_PARENT_TYPE_ID = 4;
    public static final int DEFAULT_FUND_PARENT_TYPE_ID = 1;

    private QuoteRankListAdapter stockRankListAdapter = null;

    private int parentTypeId = DEFAULT_FUND_PARENT_TYPE_ID;

    /**
     * Set in onCreate to 101 for the global parent type and 30 for the default parent type; any
     * other parent type leaves it at 0. It selects the page size and is passed into the column
     * titles and the rank conversion.
     */
    private int rankType;

    /**
     * Counts rank replies (success or error) for the current load and is compared with
     * fundTypeList's size to detect completion.
     */
    private int completeInterfaceCount;

    /**
     * Bumped on every load; each request captures the value it started with, so replies from an
     * earlier load are ignored.
     */
    private int loadGeneration;

    private List<FundType> fundTypeList;
    /**
     * Queue of types not yet shown individually; the head is removed only once its data is in
     * rankMap, which keeps groups appearing in order.
     */
    private List<FundType> notCompleteFundType;
    /**
     * Maps a type name to a header followed by rank rows; after completion, names whose request
     * failed map to null.
     */
    private Map<String, ArrayList<Object>> rankMap;

    private UpdateHolderView mUpdateHolderView;
    private PullToRefreshExpandableListView mPullToRefreshView;

    /**
     * Guards against overlapping type requests, since onViewCreated, onResume and pull-to-refresh
     * can all call requestFundTypes.
     */
    private boolean isFundTypesRequesting = false;

    public static FundRankFragment newInstance(int parentTypeId, String pageTitle) {
        FundRankFragment fragment = new FundRankFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PARENT_TYPE_ID, parentTypeId);
        args.putString(ARG_PAGE_TITLE, pageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here: getArguments() is dereferenced directly, so the fragment
        // must be created through newInstance.
        parentTypeId = getArguments().getInt(ARG_PARENT_TYPE_ID, DEFAULT_FUND_PARENT_TYPE_ID);
        if (parentTypeId == GLOBAL_PARENT_TYPE_ID) {
            rankType = 101;
        } else if (parentTypeId == DEFAULT_FUND_PARENT_TYPE_ID) {
            rankType = 30;
        }
        fundTypeList = new ArrayList<>();
        notCompleteFundType = new ArrayList<>();
        rankMap = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        mPullToRefreshView.setVerticalScrollBarEnabled(false);
        mUpdateHolderView = (UpdateHolderView) getView().findViewById(R.id.update_holder);
        this.stockRankListAdapter = new QuoteRankListAdapter(getContext());
        ExpandableListView listView = mPullToRefreshView.getRefreshableView();
        listView.setGroupIndicator(null);
        // handleExpandState needs the adapter to be set first, because it registers an observer on
        // it and listeners on the list.
        listView.setAdapter(stockRankListAdapter);

        handleExpandState();
        if (stockRankListAdapter == null || stockRankListAdapter.getGroupCount() == 0) {
            requestFundTypes();
        }

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFundTypes();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty type list means nothing has loaded yet, for example after an earlier failure,
        // so returning to the page retries. The in-flight flag prevents a second request when
        // onViewCreated has just started one.
        if (fundTypeList.isEmpty()) {
            requestFundTypes();
        }
        // The update holder is bound only for the default and global parent types and is hidden
        // for every other type.
        if (parentTypeId == DEFAULT_FUND_PARENT_TYPE_ID || parentTypeId == GLOBAL_PARENT_TYPE_ID) {
            mUpdateHolderView.bind(getActivity(), "market", 1);
        } else {
            mUpdateHolderView.hide();
        }
    }

    private void requestFundTypes() {
        if (isFundTypesRequesting) {
            return;
        }
        isFundTypesRequesting = true;
        ApiSession.getHttpClient().fetchFundTypes(parentTypeId, new HostBoundRequest<List<FundType>>(this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                isFundTypesRequesting = false;
                ToastUtil.showException(error);
                mPullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(List<FundType> fundTypes) {
                // The flag is cleared on both paths, so a failed request does not block later
                // refreshes.
                isFundTypesRequesting = false;
                fundTypeList.clear();
                fundTypeList.addAll(fundTypes);
                notCompleteFundType.clear();
                // Both lists get the same types: fundTypeList drives the requests and the
                // completion count, and notCompleteFundType is consumed as groups are revealed.
                notCompleteFundType.addAll(fundTypes);
                loadListData();
                mPullToRefreshView.onRefreshComplete();
            }
        });
    }

    private void loadListData() {
        // Resetting the counter and map, and bumping the generation, before issuing requests means
        // replies already in flight for an earlier load are discarded.
        completeInterfaceCount = 0;
        loadGeneration++;
        rankMap.clear();
        for (int i = 0; i < fundTypeList.size(); i++) {
            loadListDataByScreenerSize5DESC(fundTypeList.get(i), "percent");
        }
    }

    private void loadListDataByScreenerSize5DESC(FundType fundType, String sortKey) {
        // Global funds are fetched 20 per type and all other types 5 per type, always the first
        // page sorted by percent in descending order.
        if (rankType == 101) {
            loadListDataByScreener(fundType, sortKey, "desc", 1, 20, rankType);
        } else {
            loadListDataByScreener(fundType, sortKey, "desc", 1, 5, rankType);
        }

    }

    private void loadListDataByScreener(final FundType fundType, String sortKey, String order, int page, int size, final int type) {
        if (fundType == null) {
            return;
        }
        final int generation = loadGeneration;
        ApiSession.getHttpClient().fetchFundRankList(fundType.getParentType(), fundType.getType(), sortKey, order, page, size, new HttpCallback<ArrayList<OldPortFolio>>() {
            @Override
            public void onResponse(ArrayList<OldPortFolio> portFolios) {
                // Replies are skipped when a newer load has started or the fragment has lost its
                // context, which processListData needs for string resources.
                if (generation != loadGeneration || getContext() == null) {
                    return;
                }
                processListData(portFolios, fundType, type);
                onOneListDataComplete();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (generation != loadGeneration || getContext() == null) {
                    return;
                }
                ToastUtil.showException(error);
                // An error still counts as a reply, so one failed type cannot stop the completion
                // check from firing.
                onOneListDataComplete();
            }
        });
    }

    private void processListData(List<OldPortFolio> portFolios, final FundType fundType, int rankType) {
        FundRankFragment.RankColumnTitle rankColumnTitle = FundRankFragment.getRankColumnTitleByType(rankType, getContext(), fundType.getType(), parentTypeId);
        ArrayList<Object> objectList = new ArrayList<>();
        objectList.add(rankColumnTitle);
        // The header object sits at index 0 of each group's list, ahead of the converted rank
        // rows.
        objectList.addAll(StockRank.convertToStockRank(portFolios, rankType));
        rankMap.put(fundType.getTypeName(), objectList);
    }

    /**
     * Once the count reaches the number of types, all non-empty type names are passed in order
     * with the full map, and missing entries are filled with null. Otherwise at most one group is
     * pushed, and only if the head of the queue has arrived. For example, with types A, B and C
     * answering in the order B, A, C: B updates nothing because A is still missing, A pushes A,
     * and C triggers the full setData, which includes B.
     */
    private void onOneListDataComplete() {
        completeInterfaceCount++;
        // The size > 0 check keeps an empty type list from counting as complete.
        if (completeInterfaceCount == fundTypeList.size()
                && fundTypeList.size() > 0) {
            ArrayList<String> typeNames = new ArrayList<>();
            for (int i = 0; i < fundTypeList.size(); i++) {
                String typeName = fundTypeList.get(i).getTypeName();
                if (!TextUtils.isEmpty(typeName)) {
                    typeNames.add(typeName);
                    if (!rankMap.containsKey(typeName)) {
                        rankMap.put(typeName, null);
                    }
                }
            }
            this.stockRankListAdapter.setData(typeNames, rankMap);
            mPullToRefreshView.onRefreshComplete();
        } else {
            if (!notCompleteFundType.isEmpty() && rankMap.containsKey(notCompleteFundType.get(0).getTypeName())) {
                FundType add = notCompleteFundType.remove(0);
                this.stockRankListAdapter.updateGroupData(add.getTypeName(),
                        rankMap.get(add.getTypeName()));
            }
        }
    }

    /**
     * Same as the three-argument overload, but also records the parent type id on the title.
     */
    public static FundRankFragment.RankColumnTitle getRankColumnTitleByType(int type, Context context, int subType, int parentTypeId) {
        FundRankFragment.RankColumnTitle rankColumnTitle = getRankColumnTitleByType(type, context, subType);
        rankColumnTitle.parentTypeId = parentTypeId;
        return rankColumnTitle;
    }

    /**
     * The switch has only a default case, so every type gets the same headings. The string
     * resource must hold at least three comma-separated parts, or the array indexing throws.
     */
    public static FundRankFragment.RankColumnTitle getRankColumnTitleByType(int type, Context context, int subType) {
        FundRankFragment.RankColumnTitle rankColumnTitle = null;
        switch (type) {
            default: {
                String titles = context.getString(R.string.column_title_rise_fall);
                String[] titleArray = titles.split(",");
                rankColumnTitle = new FundRankFragment.RankColumnTitle();
                rankColumnTitle.firstColumn = titleArray[0];
                rankColumnTitle.secondColumn = titleArray[1];
                rankColumnTitle.thirdColumn = titleArray[2];
                rankColumnTitle.rankType = type;
                rankColumnTitle.fundTypeId = subType;
            }
        }
        return rankColumnTitle;
    }

    /**
     * Expand state is persisted per group index under a key that combines the page key with the
     * index. Expanding writes true and collapsing writes false. Each time the adapter's data
     * changes, the groups are re-expanded from those stored values.
     */
    private void handleExpandState() {
        final ExpandableListView listView = mPullToRefreshView.getRefreshableView();
        stockRankListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                for (int i = 0; i < stockRankListAdapter.getGroupCount(); i++) {
                    String expandKey = PrivilegePreferences.buildRecordExpandedKey(getPageTypeForRecordExpand(), i);
                    // Group 0 is expanded by default only while no preference for it exists; once
                    // the user collapses it, the stored false takes effect instead.
                    if (i == 0 && !PrivilegePreferences.getUserPreferences(getContext()).contains(expandKey)) {
                        ((ExpandableListView) mPullToRefreshView.getRefreshableView()).expandGroup(0);
                    } else if (PrivilegePreferences.getBoolean(getContext(), expandKey, false)) {
                        listView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                /* collect the user's expand state, we will restore it when the user open the page again */
                String expandKey = PrivilegePreferences.buildRecordExpandedKey(getPageTypeForRecordExpand(), groupPosition);
                PrivilegePreferences.putBoolean(getContext(), expandKey, true);
                /* track the expanded rank list item */
                if (stockRankListAdapter.getGroup(groupPosition) != null) {
                    // The event carries the page title as "tab" and the group object, cast to
                    // String, as "bar_name"; groups with a null value are not tracked.
                    TrackEvent trackEvent = new TrackEvent(2800, 28);
                    trackEvent.addProperty("tab", getArguments().getString(ARG_PAGE_TITLE));
                    trackEvent.addProperty("bar_name", (String) stockRankListAdapter.getGroup(groupPosition));
                    EventTracker.track(trackEvent);
                }
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                String expandKey = PrivilegePreferences.buildRecordExpandedKey(getPageTypeForRecordExpand(), groupPosition);
                PrivilegePreferences.putBoolean(getContext(), expandKey, false);
            }
        });
    }


    /**
     * Adds a 10 dp header view, painted with the theme's background color, above the list's
     * groups.
     */
    private void addListTopPadding() {
        View paddingView = new View(getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dp2px(getContext(), 10));
        paddingView.setLayoutParams(layoutParams);
        paddingView.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, getActivity()));
        ((ExpandableListView) mPullToRefreshView.getRefreshableView()).addHeaderView(paddingView);
    }

    /**
     * The key is the page title followed by the global parent type id's text, or that text alone
     * when there is no title. It does not include parentTypeId, so two pages with the same title
     * share their expand state.
     */
    private String getPageTypeForRecordExpand() {
        String key = String.valueOf(GLOBAL_PARENT_TYPE_ID);
        if (getArguments() != null && getArguments().containsKey(ARG_PAGE_TITLE)) {
            key = getArguments().getString(ARG_PAGE_TITLE) + key;
        }
        return key;
    }

    @Override
    public void onPageVisible() {

    }

    public void manualRefreshing() {
        // setRefreshing is called only when the view exists and is not already refreshing;
        // otherwise the call does nothing.
        if (mPullToRefreshView != null && !mPullToRefreshView.isRefreshing()) {
            mPullToRefreshView.setRefreshing();
        } else {
            return;
        }
    }

    public void onTabReselected() {

    }

    /**
     * Extends the stock rank column titles with the fund type and parent type used to build this
     * group's header.
     */
    public static class RankColumnTitle extends StockRankTitles.RankColumnTitle {
        public int fundTypeId;
        public int parentTypeId;
    }
}
