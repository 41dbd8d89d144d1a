/*
 * Shows a branch's operation history as a list of stocks under a K-line chart. initView sizes the
 * chart container, attaches an OperationHistoryAdapter and requests the history for branch_id.
 * When that arrives, the list is filled and the first stock's quote is fetched. Tapping a row
 * fetches that row's quote and marks the row as selected. Each fetched quote is converted and
 * pushed into the chart fragment that addChartView attaches, together with "branch" and the branch
 * id.
 */
package com.sollenex.android.stock.fund.longhu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.ChartIndicatorSettings;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.stock.SalesDepartmentDetailActivity;
import com.sollenex.android.stock.adapter.OperationHistoryAdapter;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stock.model.OperationHistory;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.fragment.BaseLongHuChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;

import java.util.ArrayList;

public class OperationHistoryFragment extends BaseFragment {

    @Nullable
    private StockQuote quote;
    private View view;
    private ListView mListView;
    private OperationHistoryAdapter mListAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Read from the arguments; it is sent with the history request and again with every chart
     * update.
     */
    private String branch_id;
    private BaseLongHuChartFragment longHuChartFragment;

    public static OperationHistoryFragment getInstance(@Nullable StockQuote quote, String branch_id) {
        OperationHistoryFragment fragment = new OperationHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putString("branch_id", branch_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            branch_id = getArguments().getString("branch_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_operation_history, container, false);
        this.initView();
        this.addChartView();
        return view;
    }

    public void initView() {
        smartRefreshLayout = view.findViewById(R.id.smart_refresh_layout_operation_history);
        // Refresh and load-more are both turned off, so the history is requested once each time
        // the view is created.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        FrameLayout chartContainerLayout = view.findViewById(R.id.long_hu_chart_fragment_container);
        // 27% of screen height with integer division; 2400 px gives 2400 * 27 / 100 = 648 px.
        int height = DensityUtil.getScreenHeight(getContext()) * 27 / 100;
        chartContainerLayout.getLayoutParams().height = height;
        mListView = view.findViewById(R.id.operation_history_list_view);
        mListAdapter = new OperationHistoryAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        // The request starts before the click listener is set and before addChartView runs; its
        // response, which arrives later, is what first fills the chart.
        this.requestData();
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is cast to OperationHistory, so the adapter must hold that type. The chart
            // switches to the tapped stock through a fresh quote request.
            requestQuote(false, ((OperationHistory) mListAdapter.getItem(position)).getSymbol());
            mListAdapter.setSelectedPosition(position);
            // Tells the ListView its data is no longer valid, so the rows are drawn again with the
            // new selected position.
            mListAdapter.notifyDataSetInvalidated();
        });

    }


    private void addChartView() {
        // A chart already held under this tag is reused, and none of the creation steps run for
        // it.
        longHuChartFragment = (BaseLongHuChartFragment) getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");
        if (longHuChartFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", PriceFormatter.toChartStock(quote));
            longHuChartFragment = new BaseLongHuChartFragment();
            longHuChartFragment.setArguments(bundle);
            longHuChartFragment.setClient(new StockChartDataSource(this));
            // Both casts require the host to be a SalesDepartmentDetailActivity; any other
            // activity throws ClassCastException.
            longHuChartFragment.onPressListener = (SalesDepartmentDetailActivity) getActivity();
            longHuChartFragment.onDragEventListener = (SalesDepartmentDetailActivity) getActivity();
            if (((BaseActivity) getActivity()).isVisible()) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.long_hu_chart_fragment_container, longHuChartFragment, "long_hu_chart_fragment_tag");
                ft.commit();
            }
        }
        // This sits outside the null check, unlike in LongHuListDetailFragment, so a restored
        // chart also gets a new getter bound to this fragment.
        longHuChartFragment.setKlineConfigGetter(new BaseLongHuChartFragment.KlineSettingGetter() {

            @Override
            public KlineSetting getKlineSetting() {
                return ChartIndicatorSettings.klineSetting(getActivity());
            }

        });
    }

    private void requestData() {
        ApiSession.getHttpClient().fetchOperationHistory(branch_id, new HostBoundRequest<ArrayList<OperationHistory>>(this) {
            @Override
            public void onResponse(ArrayList<OperationHistory> operationHistory) {
                // A null or empty list leaves the adapter untouched and fetches no quote.
                if (operationHistory != null && operationHistory.size() > 0) {
                    mListAdapter.setHistories(operationHistory);
                    mListAdapter.notifyDataSetChanged();
                    // The first entry's symbol fills the chart when the list first loads.
                    requestQuote(false, operationHistory.get(0).getSymbol());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Every error is passed to showError, while requestQuote only shows a toast for
                // connection-level failures.
                ToastUtil.showError(exception, true);
            }
        });
    }

    /**
     * The symbol comes from the list, not from quote, so quote is never dereferenced on this path.
     */
    private void requestQuote(boolean isMinuteRefresh, String symbol) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchQuote(symbol,
                new HostBoundRequest<StockQuote>(this) {
                    @Override
                    public void onResponse(StockQuote stockQuote) {
                        onStockQuoteLoaded(stockQuote, isMinuteRefresh);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // Only network, timeout and SSL handshake failures show the network-error
                        // toast; other errors are ignored.
                        if (exception instanceof SNBFNetworkException
                                || exception instanceof SNBFTimeoutException
                                || exception instanceof SNBFSSLHandshakeException) {
                            ToastUtil.showToast(getString(R.string.net_error));
                        }
                    }
                }
        );
    }

    private void onStockQuoteLoaded(StockQuote newQuote, boolean isMinuteRefresh) {
        // Drops the result if the fragment was detached, or if no quote was fetched.
        // The fetched quote is never stored, so quote stays the one from the arguments.
        if (!isAdded()) {
            return;
        }
        if (newQuote == null) {
            return;
        }
        // newQuote is converted straight into the chart, so whichever response arrives last is the
        // stock shown.
        longHuChartFragment.updateStock(PriceFormatter.toChartStock(newQuote), isMinuteRefresh, "branch", branch_id);
    }
}
