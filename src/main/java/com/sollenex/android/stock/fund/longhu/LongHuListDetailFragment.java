/*
 * Shows one stock's dragon-tiger detail: a K-line chart child fragment above a paged list of
 * grouped records. onCreateView inflates the layout and calls initView, which wires a
 * DragonTigerAdapter and calls changeToDragonTiger to build a DragonTigerListPresenter over dtData
 * and start the first load when that list is empty. addChartView then attaches the chart and
 * requests a fresh quote, which onStockQuoteLoaded pushes into the chart. refresh(StockQuote)
 * switches stock by clearing dtData, dropping the presenter and adapter, and running the same load
 * and quote steps again.
 */
package com.sollenex.android.stock.fund.longhu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.fragment.BaseLongHuChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;

import java.util.ArrayList;
import java.util.List;

public class LongHuListDetailFragment extends BaseFragment {
    @Nullable
    private StockQuote quote;
    private ListView listView;
    private BaseLongHuChartFragment longHuChartFragment;
    private View view;
    private DragonTigerAdapter dragonTigerAdapter;
    private DragonTigerListPresenter dragonTigerController;
    /**
     * This one list object is passed both to the presenter and to the adapter's setItems.
     * changeToDragonTiger reads its size to decide whether to load, and refresh clears it in place
     * rather than replacing it.
     */
    private ArrayList<ArrayList<FundDragonTigerBean>> dtData = new ArrayList<>();
    /**
     * Shared with every adapter this fragment creates; refresh does not clear it, so its entries
     * carry over from one stock to the next.
     */
    public List<String> expandPostionList = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;

    public static LongHuListDetailFragment getInstance(@Nullable StockQuote quote) {
        LongHuListDetailFragment fragment = new LongHuListDetailFragment();
        Bundle bundle = new Bundle();
        // The quote may be null; onCreate reads it back under the same "quote" key.
        bundle.putParcelable("quote", quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        // Added once per fragment instance, before any view or adapter exists, so every adapter
        // starts with position "0" in the list.
        expandPostionList.add("0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_longhu_list, container, false);
        this.initView();
        this.addChartView();
        return view;
    }

    public void initView() {
        smartRefreshLayout = view.findViewById(R.id.smart_refresh_layout_long_hu);
        // Pull-to-refresh is turned off; only load-more is wired, and it forwards to the presenter
        // through startLoadMore.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnLoadMoreListener(refreshlayout -> startLoadMore(smartRefreshLayout));
        listView = view.findViewById(R.id.long_hu_list_view);
        dragonTigerAdapter = new DragonTigerAdapter(getContext(), quote, expandPostionList);
        listView.setAdapter(dragonTigerAdapter);
        FrameLayout chartContainerLayout = view.findViewById(R.id.long_hu_chart_fragment_container);
        // The chart area is 27% of screen height with integer division, e.g. 1920 * 27 / 100 = 518
        // px, with the .4 dropped.
        int height = DensityUtil.getScreenHeight(getContext()) * 27 / 100;
        chartContainerLayout.getLayoutParams().height = height;
        // This must come after the adapter is created, since changeToDragonTiger builds the
        // presenter with it and calls setItems on it.
        changeToDragonTiger();
    }

    private void addChartView() {
        // A chart the child fragment manager already holds under this tag is reused, and then none
        // of the setup below runs for it.
        longHuChartFragment = (BaseLongHuChartFragment) getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");
        if (longHuChartFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", PriceFormatter.toChartStock(quote));
            longHuChartFragment = new BaseLongHuChartFragment();
            longHuChartFragment.setArguments(bundle);
            longHuChartFragment.setClient(new StockChartDataSource(this));
            // Both casts require the host activity to be a LongHuListDetailActivity; any other
            // host throws ClassCastException here.
            longHuChartFragment.onPressListener = (LongHuListDetailActivity) getActivity();
            longHuChartFragment.onDragEventListener = (LongHuListDetailActivity) getActivity();
            // The transaction is committed only while the host activity reports it is visible;
            // otherwise the chart is configured but not placed in the container.
            if (((BaseActivity) getActivity()).isVisible()) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.long_hu_chart_fragment_container, longHuChartFragment, "long_hu_chart_fragment_tag");
                ft.commit();
            }
            longHuChartFragment.setKlineConfigGetter(new BaseLongHuChartFragment.KlineSettingGetter() {

                @Override
                public KlineSetting getKlineSetting() {
                    // The settings are read from the activity on each call, so the chart gets the
                    // current values every time it asks.
                    return ChartIndicatorSettings.klineSetting(getActivity());
                }

            });
        }
        // This runs whether the chart is new or restored, and the response is what brings the
        // chart up to date.
        requestQuote(false);
    }

    /**
     * The presenter is created once per stock. Data is fetched only while the list is empty, so a recreated
     * view that still holds data does not fetch again.
     */
    private void changeToDragonTiger() {
        if (dragonTigerController == null) {
            dragonTigerController = new DragonTigerListPresenter(dtData, quote, dragonTigerAdapter);
        }
        // The adapter is pointed at dtData again even when the presenter already existed.
        dragonTigerAdapter.setItems(dtData);
        if (dtData.size() == 0) {
            startRefresh(smartRefreshLayout);
        }
    }

    public void startRefresh(SmartRefreshLayout smartRefreshLayout) {
        // This needs changeToDragonTiger to have run first, because dragonTigerController is null
        // before that and right after refresh clears it.
        dragonTigerController.refreshData(smartRefreshLayout);
    }

    public void startLoadMore(SmartRefreshLayout smartRefreshLayout) {
        dragonTigerController.loadMore(smartRefreshLayout);
    }

    private void requestQuote(boolean isMinuteRefresh) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        // Makes sure the session exists before its HTTP client is fetched.
        ApiSession.getOrCreateInstance();
        // quote.symbol is read without a null check, so quote must be non-null by this point.
        ApiSession.getHttpClient().fetchQuote(quote.symbol,
                new HostBoundRequest<StockQuote>(this) {
                    @Override
                    public void onResponse(StockQuote stockQuote) {
                        onStockQuoteLoaded(stockQuote, isMinuteRefresh);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // Only connection-level failures (network, timeout or SSL handshake) show
                        // a toast; any other client error is dropped without notice.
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
        // The response can arrive after the fragment has been removed; returning here keeps the
        // chart update from running then.
        if (!isAdded()) {
            return;
        }
        if (newQuote == null) {
            return;
        }
        // Ignore a quote that no longer belongs to the current stock
        if (quote != null && !TextUtils.equals(newQuote.symbol, quote.symbol)) {
            return;
        }
        // By the check above the symbol is unchanged, so later quote requests ask for the same
        // stock, now with the newer data.
        quote = newQuote;
        // Passes "longhu" with an empty id, where OperationHistoryFragment passes "branch" and its
        // branch id.
        longHuChartFragment.updateStock(PriceFormatter.toChartStock(quote), isMinuteRefresh, "longhu", "");
    }

    public void refresh(StockQuote quote) {
        // The steps run in order: the quote is set, dtData is emptied and the presenter nulled
        // before changeToDragonTiger, so a new presenter is built for the new quote and the empty
        // list starts a fresh load. A new adapter is needed because each adapter keeps the quote
        // it was built with in a final field.
        this.quote = quote;
        dtData.clear();
        dragonTigerController = null;
        dragonTigerAdapter = new DragonTigerAdapter(getContext(), quote, expandPostionList);
        listView.setAdapter(dragonTigerAdapter);
        changeToDragonTiger();
        requestQuote(false);
    }

}
