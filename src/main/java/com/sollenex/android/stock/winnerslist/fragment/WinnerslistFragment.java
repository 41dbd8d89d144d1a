/*
 * Fragment that loads one list type for a chosen time, shows its rows in the scrollable table and
 * keeps them sorted. The datas list is created here and handed to the adapter, so refilling it in
 * setData and sorting it in sortDatas change what the adapter shows, followed by a table notify.
 * Data arrives from getTypeData on first setup, on pull-to-refresh and on setSelectedTime. Each
 * response also goes to the host activity, which must be a WinnerslistActivity, for its summary.
 */
package com.sollenex.android.stock.winnerslist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.winnerslist.WinnerslistActivity;
import com.sollenex.android.stock.winnerslist.adapter.WinnerListAdapter;
import com.sollenex.android.stock.winnerslist.bean.WinnerListResponse;
import com.sollenex.android.stock.winnerslist.bean.WinnerListSymbolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WinnerslistFragment extends BaseFragment {

    public static final String TYPE = "type_fragment";

    private WinnerListAdapter adapter;

    private WinnerslistActivity activity;

    /**
     * Set once the views, adapter and listeners exist; setData waits on it.
     */
    private boolean isFragmentCreated = false;

    /**
     * Same list object the adapter reads, so it must only be changed in place and never replaced.
     */
    private List<WinnerListSymbolData> datas = new ArrayList<>();
    @BindView(R.id.scroll_table)
    RefreshableScrollTable scrollTable;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;

    private Unbinder unbinder;

    /**
     * 0 until setSelectedTime is called; passed to the request as is.
     */
    private long selectedTime = 0l;

    private int type = 0;

    /**
     * The type travels in the arguments Bundle and is read back in onActivityCreated.
     */
    public static WinnerslistFragment newInstance(int type) {
        WinnerslistFragment mFragment = new WinnerslistFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_winners_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws if the host activity is any other class.
        activity = (WinnerslistActivity) getActivity();
        type = getArguments().getInt(TYPE);
        isFragmentCreated = true;

        setTitle(R.string.winners_list_title);

        // Load-more is off because each request replaces the whole list.
        scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);

        adapter = new WinnerListAdapter(getContext(), datas);

        scrollTable.setTableAdapter(adapter);

        initLinistener();
        // Called last, so a response always finds the adapter and listeners in place.
        getTypeData(type, selectedTime);
    }

    private void initLinistener() {
        // The adapter only updates sortColumn and sortDirection; sortDatas then reorders the rows.
        scrollTable.setHeaderClickListener((column, view) -> {
            adapter.onHeaderClick(column);
            sortDatas();
        });
        scrollTable.setRowClickListener(row -> {
            adapter.onRowClick(row);
        });
        scrollTable.getSmartRefreshLayout().setOnRefreshListener(refreshLayout -> {
            getTypeData(type, selectedTime);
        });
    }


    /**
     * If views are not ready, it posts itself again every 100 ms until isFragmentCreated is true.
     * Otherwise it ends the refresh spinner, replaces the rows in place, toggles the empty view
     * for null or empty input, and re-sorts by the current header choice.
     */
    public void setData(List<WinnerListSymbolData> data) {
        if (!isFragmentCreated) {
            // Views are not ready yet, retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setData(data);
                }
            }, 100l);
        } else {
            scrollTable.getSmartRefreshLayout().finishRefresh();
            datas.clear();
            if (data != null) {
                datas.addAll(data);
            }

            if (data == null || data.size() == 0) {
                rlEmpty.setVisibility(View.VISIBLE);
            } else {
                rlEmpty.setVisibility(View.GONE);
            }
            sortDatas();
        }
    }

    /**
     * Stores the time so later pull-to-refresh requests reuse it, then fetches right away.
     */
    public void setSelectedTime(long time) {
        selectedTime = time;
        getTypeData(type, selectedTime);
    }

    private void getTypeData(int type, long time) {
        ApiSession.getHttpClient().getWinnersList(type, time, new HttpCallback<WinnerListResponse>(){
            @Override
            public void onResponse(WinnerListResponse data) {
                // Skips the update once the view is unbound, which sets scrollTable to null, or
                // when there is no host activity.
                if (data == null || activity == null || scrollTable == null) return;
                setData(data.getItems());
                activity.showSummary(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if (scrollTable == null || scrollTable.getSmartRefreshLayout() == null || rlEmpty == null)
                    return;
                scrollTable.getSmartRefreshLayout().finishRefresh();
                // On failure the rows already shown stay in place; the empty view appears only
                // when none are held.
                if (datas.size() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                } else {
                    rlEmpty.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Maps the adapter's sort state onto the shared static sortType. Direction above 0 picks *_UP;
     * anything else picks *_DOWN. Columns 0 to 3 pick change, net buy, traded amount and market
     * value. Example: column 1, direction -1 gives NET_BUY_DOWN, so the largest net buy comes
     * first. A column outside 0 to 3 keeps whatever sortType was set last.
     */
    private void sortDatas() {
        int direction = adapter.sortDirection;
        int column = adapter.sortColumn;
        if (direction > 0) {
            if (column == 0) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_UP);
            } else if (column == 1) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_UP);
            } else if (column == 2) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CONTRACT_VALUE_UP);
            } else if (column == 3) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.MARKET_VALUE_UP);
            }
        } else {
            if (column == 0) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_DOWN);
            } else if (column == 1) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_DOWN);
            } else if (column == 2) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CONTRACT_VALUE_DOWN);
            } else if (column == 3) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.MARKET_VALUE_DOWN);
            }
        }
        Collections.sort(datas);
        scrollTable.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls scrollTable and rlEmpty, which the request callbacks check before touching views.
        unbinder.unbind();
    }
}
