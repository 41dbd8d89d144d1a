/*
 * Shows one US ETF category as expandable groups, one per child type, each holding a header row
 * and the top five rows of that child type. A load first fetches the child types of the parent
 * type from the fragment arguments and resets the adapter to empty groups. It then sends one
 * screener request per child type; replies fill adapterDataMap, and a counter triggers the final
 * adapter update once every reply of the current round is in. Loads start from onViewCreated when
 * the page is already shown, from pull-to-refresh and from onPageVisible. Group expansion is
 * stored in preferences per parent type name and group position, and it is reapplied on each data
 * change.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockRankTitles;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class USETFRankFragment extends BaseFragment implements PageVisibleCallback {

    private boolean isDataRequested = false;

    /**
     * Set from outside. When it is true at view creation the fragment loads at once; otherwise it
     * waits for onPageVisible or a pull refresh.
     */
    private boolean isCurrentShow = false;

    public boolean isCurrentShow() {
        return isCurrentShow;
    }

    public void setIsCurrentShow(boolean isCurrentShow) {
        this.isCurrentShow = isCurrentShow;
    }

    private PullToRefreshExpandableListView pullToRefreshView = null;
    private QuoteRankListAdapter mQuoteRankListAdapter;

    /**
     * childTypeList and childTypeTitleList stay aligned by index: title i is the type name of
     * child type i. adapterDataMap maps each title to its group rows, or to null while that group
     * has no data.
     */
    private List<FundType> childTypeList;
    private ArrayList<String> childTypeTitleList;
    private Map<String, ArrayList<Object>> adapterDataMap;

    private int completeInterfaceCount = 0;
    /**
     * Advanced once per child-type batch. Each screener callback compares it with the value
     * captured when the request was sent.
     */
    private int requestRound = 0;
    private FundType parentETFType;

    private static final String ARGUMENT_ETF_TYPE = "ARGUMENT_ETF_TYPE";

    /**
     * The parent type is stored as a parcelable argument, so it is still there when the system
     * recreates the fragment; init reads it back.
     */
    public static USETFRankFragment newInstance(FundType etfType) {
        USETFRankFragment fragment = new USETFRankFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_ETF_TYPE, etfType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collections are created here, before onViewCreated, because the adapter, the
        // observer and the loads all use them.
        init();
    }

    private void init() {
        childTypeList = new ArrayList<>();
        childTypeTitleList = new ArrayList<>();
        adapterDataMap = new HashMap<>();
        if (getArguments() != null) {
            parentETFType = getArguments().getParcelable(ARGUMENT_ETF_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view inflated in onCreateView, whose layout must contain a
        // PullToRefreshExpandableListView with id stock_list.
        pullToRefreshView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        pullToRefreshView.setVerticalScrollBarEnabled(false);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isDataRequested = false;
                // A pull reloads from the child types, so it also begins a new request round.
                getChildTypes();
            }
        });

        mQuoteRankListAdapter = new QuoteRankListAdapter(getContext());

        ExpandableListView mRefreshListView = pullToRefreshView.getRefreshableView();
        // Null removes the list's built-in group indicator.
        mRefreshListView.setGroupIndicator(null);
        mRefreshListView.setAdapter(mQuoteRankListAdapter);
        // Registered after the adapter is created and before any data arrives, so the first update
        // already applies the stored expand states.
        handleExpandState();

        if (isCurrentShow) {
            getChildTypes();
        }
    }

    /**
     * 获取 type 下的 childType
     **/
    private void getChildTypes() {
        // On failure the round is not advanced and the adapter keeps its previous data; only the
        // toast and the end of the refresh indicator happen.
        ApiSession.getHttpClient().fetchChildTypes(parentETFType.getType(), new HttpCallback<List<FundType>>() {
            @Override
            public void onSuccess(List<FundType> fundTypes) {
                processChildTypes(fundTypes);
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
                if (pullToRefreshView != null) {
                    pullToRefreshView.onRefreshComplete();
                }
            }
        });
    }

    private void processChildTypes(List<FundType> childTypes) {
        // A null list returns before anything is cleared, so the previous groups stay on screen.
        if (childTypes == null) {
            return;
        }
        childTypeTitleList.clear();
        childTypeList.clear();
        childTypeList.addAll(childTypes);
        for (int i = 0; i < childTypeList.size(); i++) {
            childTypeTitleList.add(childTypeList.get(i).getTypeName());
        }
        // Shows every current title as an empty group before any screener request is sent.
        refreshChildUI();
        // The counter is reset and the round advanced before any request goes out. Every reply of
        // the current round, success or failure, adds one, and refreshUI runs when it equals the
        // number of titles. With three child types, the third reply triggers the refresh. With an
        // empty list no request is sent, so refreshUI is called directly.
        completeInterfaceCount = 0;
        requestRound++;
        for (int i = 0; i < childTypes.size(); i++) {
            FundType type = childTypes.get(i);
            getETFListDataByScreenerSize5PercentDESC(type);
        }
        if (childTypes.isEmpty()) {
            refreshUI();
        }
    }

    /**
     * Asks for page 1 with five rows of one child type, sorted by the percent field in descending
     * order.
     */
    private void getETFListDataByScreenerSize5PercentDESC(FundType childType) {
        String sortField = "percent";
        String sortOrder = "desc";
        int pageNumber = 1;
        int pageSize = 5;
        loadListDataByScreener(childType, sortField, sortOrder, pageNumber, pageSize);
    }

    private void loadListDataByScreener(final FundType childType, String sortField, String sortOrder, int pageNumber, int pageSize) {
        if (childType == null) {
            return;
        }
        // If a refresh starts a new round before older replies arrive, those replies fail the
        // check below, so they neither write data nor count toward the new round.
        final int round = requestRound;
        // The screener query pairs the parent type's own parent type with the child's type.
        ApiSession.getHttpClient().fetchScreenedList(parentETFType.getParentType(), childType.getType(), sortField, sortOrder, pageNumber, pageSize, new HttpCallback<ArrayList<OldPortFolio>>() {
            @Override
            public void onSuccess(final ArrayList<OldPortFolio> stockQuotes) {
                // getContext() is null once the fragment is detached, so late replies stop here
                // before they reach resources or the adapter.
                if (round != requestRound || getContext() == null) {
                    return;
                }
                processListData(stockQuotes, childType);
                onOneListDataComplete();
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                // The error toast is shown before the round check, so it appears even for a reply
                // of an older round; only the counting is skipped.
                ToastUtil.showError(exception);
                if (round != requestRound || getContext() == null) {
                    return;
                }
                onOneListDataComplete();
            }
        });
    }

    private void processListData(ArrayList<OldPortFolio> stockQuotes, FundType childType) {
        // Null rows leave the group's entry at the null set by refreshChildUI, while
        // onOneListDataComplete still counts the reply.
        if (stockQuotes == null) {
            return;
        }
        String childTypeName = childType.getTypeName();
        String title = String.format(Locale.CHINA, "%s-%s", getCurrentUSETFTypeName(), childTypeName);
        final int rankType = 17;
        RankTitle rankColumnTitle = getRankColumnTitleByType(rankType, childType, getContext());
        // Each group list starts with its column header, followed by the converted rows; five
        // quotes give six elements.
        ArrayList<Object> list = new ArrayList<>();
        list.add(rankColumnTitle);
        list.addAll(StockRank.convertToStockRank(stockQuotes, rankType));
        // Keyed by type name, matching the titles built in processChildTypes; two child types with
        // the same name share one entry.
        adapterDataMap.put(childTypeName, list);
    }

    private void onOneListDataComplete() {
        completeInterfaceCount += 1;
        // Because this tests equality, replies past the title count do not refresh again.
        if (completeInterfaceCount == getChildTypeSize()) {
            refreshUI();
        }
    }

    private int getChildTypeSize() {
        return childTypeTitleList.size();
    }

    private void refreshChildUI() {
        for (int i = 0; i < childTypeTitleList.size(); i++) {
            String childTitle = childTypeTitleList.get(i);
            // Null marks the group as not loaded yet. Entries for names that are not among the
            // current titles stay in the map.
            adapterDataMap.put(childTitle, null);
        }
        mQuoteRankListAdapter.updateData(childTypeTitleList, adapterDataMap);
    }

    private void refreshUI() {
        mQuoteRankListAdapter.updateData(childTypeTitleList, adapterDataMap);
        if (pullToRefreshView != null) {
            pullToRefreshView.onRefreshComplete();
        }
    }

    public void onTabReselected() {
    }

    @Override
    public void onPageVisible() {
        // Each time the page becomes visible it reloads and starts a new round.
        getChildTypes();
    }

    private RankTitle getRankColumnTitleByType(int rankType, FundType childType, Context context) {
        // The resource must hold at least three comma-separated names; they become the header's
        // three columns in order.
        String rankColumn = context.getString(R.string.column_title_rise_fall);
        String[] rank = rankColumn.split(",");
        RankTitle title = new RankTitle();
        title.firstColumn = rank[0];
        title.secondColumn = rank[1];
        title.thirdColumn = rank[2];
        title.rankType = rankType;
        // The header gets its own FundType copy with parent type 3 and the child's type and name,
        // so the child object from the response is not changed.
        FundType newChildType = new FundType();
        newChildType.setParentType(3);
        newChildType.setType(childType.getType());
        newChildType.setTypeName(childType.getTypeName());
        title.fundType = newChildType;
        return title;
    }

    private String getCurrentUSETFTypeName() {
        return parentETFType.getTypeName();
    }


    /**
     * 处理展开折叠
     */
    private void handleExpandState() {
        final ExpandableListView expandableListView = pullToRefreshView.getRefreshableView();
        mQuoteRankListAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                int count = mQuoteRankListAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    // The key is built from the parent type name and the group position, so a
                    // stored state follows the position, not the child type shown there.
                    String expandKey = PrivilegePreferences.buildRecordExpandedKey(getCurrentUSETFTypeName(), i);
                    // Group 0 opens by default only when no state was ever stored for it.
                    // Otherwise any group opens when its stored value is true; groups stored as
                    // false are not collapsed here.
                    boolean needExpand = (i == 0 && !PrivilegePreferences.getUserPreferences(getContext()).contains(expandKey));
                    if (needExpand && !expandableListView.isGroupExpanded(0)) {
                        expandableListView.expandGroup(0);
                    } else if (PrivilegePreferences.getBoolean(getContext(), expandKey, false)) {
                        expandableListView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String key = PrivilegePreferences.buildRecordExpandedKey(getCurrentUSETFTypeName(), groupPosition);
                // Every expand stores true, including ones made by the observer, so the default
                // opening of group 0 is remembered from then on.
                PrivilegePreferences.putBoolean(getContext(), key, true);
                // The analytics event is sent only for a non-null group object. That object is
                // cast to String, so groups must be the title strings.
                if (mQuoteRankListAdapter.getGroup(groupPosition) != null) {
                    TrackEvent trackEvent = new TrackEvent(2800, 28);
                    trackEvent.putParam("tab", getCurrentUSETFTypeName());
                    String barName = (String) mQuoteRankListAdapter.getGroup(groupPosition);
                    trackEvent.putParam("bar_name", barName);
                    EventTracker.track(trackEvent);
                }
            }
        });


        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                String key = PrivilegePreferences.buildRecordExpandedKey(getCurrentUSETFTypeName(), groupPosition);
                // Storing false keeps the key present, which stops group 0 from being opened by
                // default again.
                PrivilegePreferences.putBoolean(getContext(), key, false);
            }
        });
    }


    /**
     * Column header row placed at the start of each group list, carrying a copy of the fund type
     * it belongs to.
     */
    public static class RankTitle extends StockRankTitles.RankColumnTitle {
        public FundType fundType;
    }

}
