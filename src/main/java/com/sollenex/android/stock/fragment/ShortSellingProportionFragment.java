/*
 * Shows a paged list of short-selling proportion records for one symbol, as either deal or
 * position data depending on the type argument. newInstance stores type and symbol in the
 * arguments. onViewCreated reads them, closes the host activity if the symbol is empty, builds the
 * header and adapter, wires the SmartRefreshLayout and starts the first load. Each request asks
 * for page × pageSize records from a fixed currentTime and replaces the adapter's contents, so
 * "load more" re-fetches a larger window instead of appending. page, currentTime and the load-more
 * flag are shared by onRefreshData, requestData and the callbacks.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ShortSellingAdapter;
import com.sollenex.android.stock.model.ShortSellingBean;

public class ShortSellingProportionFragment extends BaseFragment {
    /**
     * TYPE_CLINCH selects the "deal" request, the clinch header titles and the adapter's clinch
     * mode; any other value is treated as position.
     */
    public static final int TYPE_CLINCH = 0;
    public static final int TYPE_POSITION = 1;
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_SYMBOl = "extra_symbol";

    private SNBPullToRefreshListView proportionListView;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * page is 1-based and grows only after a non-empty response; the window requested is page ×
     * pageSize.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set at each full refresh and reused by load-more, so every window is measured from the same
     * moment.
     */
    private long currentTime;
    private String symbol;
    private int type;
    private String[] filedTitles;
    private int bgColor;
    private String typeParams = "";
    private ShortSellingAdapter mAdapter;

    public static ShortSellingProportionFragment newInstance(int type, String symbol) {
        ShortSellingProportionFragment fragment = new ShortSellingProportionFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_SYMBOl, symbol);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proportion, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        symbol = getArguments().getString(EXTRA_SYMBOl);
        type = getArguments().getInt(EXTRA_TYPE, TYPE_CLINCH);
        // A null or empty symbol closes the host activity and sends no request.
        if (TextUtils.isEmpty(symbol)) {
            getActivity().finish();
            return;
        }


        if (type == TYPE_CLINCH) {
            typeParams = "deal";
        } else {
            typeParams = "position";
        }

        if (ThemeManager.getInstance().isNightMode()) {
            bgColor = ResourceUtils.getColor(R.color.bg_night);
        } else {
            bgColor = ResourceUtils.getColor(R.color.bg);
        }
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        proportionListView = (SNBPullToRefreshListView) findViewById(R.id.proportion_list_view);
        proportionListView.setBackgroundColor(bgColor);
        ((ListView) proportionListView.getRefreshableView()).setEmptyView(View.inflate(getActivity(), R.layout.empty_data_view, null));

        View headerView = getListHeaderView();
        ((ListView) proportionListView.getRefreshableView()).addHeaderView(headerView);
        mAdapter = new ShortSellingAdapter(getContext(), type);
        proportionListView.setAdapter(mAdapter);
        // The list's own pull gesture is turned off so the SmartRefreshLayout handles gestures.
        // Pull-to-refresh stays off until onRefreshData enables it when the first load starts.
        proportionListView.setPullToRefreshEnabled(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestData(false);
            }
        });

        onRefreshData();
    }

    /**
     * Builds a disabled header row whose titles come from a string array chosen by type. Position
     * mode widens column four to weight 2 and hides column five.
     */
    @NonNull
    private View getListHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.proportion_header, null);
        headerView.setEnabled(false);
        LinearLayout llParent = headerView.findViewById(R.id.ll_parent);
        TextView tvColumnFour = headerView.findViewById(R.id.tv_column_four);
        TextView tvColumnFive = headerView.findViewById(R.id.tv_column_five);
        if (type == TYPE_CLINCH) {
            filedTitles = getResources().getStringArray(R.array.short_selling_clinch_proportion);
        } else {
            filedTitles = getResources().getStringArray(R.array.short_selling_position_proportion);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvColumnFour.getLayoutParams();
            params.weight = 2;
            tvColumnFour.setLayoutParams(params);
            tvColumnFive.setVisibility(View.GONE);
        }
        if (llParent.getChildCount() > 0) {
            // index counts every child, including non-TextViews. A TextView child whose index is
            // beyond the title array is hidden instead of left with its layout text.
            for (int index = 0; index < llParent.getChildCount(); index++) {
                View view = llParent.getChildAt(index);
                if (view instanceof TextView) {
                    if (index < filedTitles.length) {
                        ((TextView) view).setText(filedTitles[index]);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
        return headerView;
    }

    /**
     * Resets page and the time anchor, so a refresh fetches the first window of pageSize records
     * again.
     */
    private void onRefreshData() {
        smartRefreshLayout.setEnableRefresh(true);
        currentTime = System.currentTimeMillis();
        page = 1;
        requestData(true);
    }

    private void requestData(final boolean refresh) {

        // The record count is sent negated: page 1 asks for −20 and page 2 for −40.
        ApiSession.getHttpClient().fetchShortSelling(symbol, typeParams, currentTime, -(page * pageSize),
                new HostBoundRequest<ShortSellingBean>(this) {
                    @Override
                    public void onSuccess(ShortSellingBean data) {
                        onResponseFinish(refresh);
                        if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                            // The whole returned window replaces the list's contents.
                            mAdapter.replaceItems(data.getItems());
                            // Checked before page is incremented. If page 2 asks for 40 and 35
                            // come back, load-more turns off; if 40 come back, it stays on and the
                            // next request asks for 60.
                            if (data.getItems().size() < (page * pageSize)) {
                                smartRefreshLayout.setEnableLoadMore(false);
                            } else {
                                smartRefreshLayout.setEnableLoadMore(true);
                            }
                            page++;
                        } else {
                            // An empty or null result turns load-more off, does not advance page,
                            // and leaves the current items in the list.
                            smartRefreshLayout.setEnableLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                        // An error only stops the indicator; page is unchanged, so the next
                        // load-more requests the same window again.
                        onResponseFinish(refresh);
                    }
                });
    }

    /**
     * The refresh flag picks which indicator to stop: the pull-to-refresh one or the load-more
     * one.
     */
    private void onResponseFinish(final boolean refresh) {
        if (refresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
    }
}
