/*
 * Hosts one margin-trading line chart for a single metric. newInstance packs the data bean and the
 * tab index into the arguments, onViewCreated unpacks them and renders, and updateSummaryData
 * swaps in new data later. When the bean is null, the chart is hidden and an empty-state view is
 * shown in its place.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.model.FundMarginTradingBean;

// 市场全部或行业
public class MarginTradingSummaryChartFragment extends BaseFragment {

    private QuoteCenterMarginTradingView marginTradingView;

    private View emptyViewContainer;
    private FundMarginTradingBean marginTradingBean;
    private int selectTabPosition;
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_TABNAME = "extra_tabname";

    /**
     * The bean is stored as Serializable and may be null; the parent fragment creates its charts
     * before its first response arrives.
     */
    public static MarginTradingSummaryChartFragment newInstance(int selectTabPosition, FundMarginTradingBean marginTradingBean) {
        MarginTradingSummaryChartFragment result = new MarginTradingSummaryChartFragment();
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_DATA, marginTradingBean);
        b.putInt(EXTRA_TABNAME, selectTabPosition);
        result.setArguments(b);
        return result;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_margin_trading_summary_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the fields stay at null and 0, which gives the empty view and the
        // first tab's type.
        if (getArguments() != null) {
            marginTradingBean = (FundMarginTradingBean) getArguments().getSerializable(EXTRA_DATA);
            selectTabPosition = getArguments().getInt(EXTRA_TABNAME);
        }

        initView(view);
    }

    private void initView(View view) {
        marginTradingView = (QuoteCenterMarginTradingView) view.findViewById(R.id.chart_view);
        emptyViewContainer = view.findViewById(R.id.empty_view_for_all);


        renderLineChart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("chart_debug", "onResume()");

    }

    private void renderLineChart() {
        marginTradingView.setVisibility(marginTradingBean == null ? View.GONE : View.VISIBLE);
        emptyViewContainer.setVisibility(marginTradingBean == null ? View.VISIBLE : View.GONE);


        if (marginTradingBean != null) {

            // Tabs 0, 1 and 2 map to chart types 2, 3 and 4, the same codes
            // MarginTradingPressInfoView.showData switches on. Any other position leaves the chart
            // type as it was, and the type is set before setData.
            switch (selectTabPosition) {
                case 0:
                    marginTradingView.setLineChartType(2);
                    break;
                case 1:
                    marginTradingView.setLineChartType(3);
                    break;
                case 2:
                    marginTradingView.setLineChartType(4);
                    break;
            }

            marginTradingView.setData(marginTradingBean);

        }
    }

    /**
     * initView must have run first, because renderLineChart uses the views it finds; passing null
     * switches back to the empty view.
     */
    public void updateSummaryData(FundMarginTradingBean marginTradingBean) {
        this.marginTradingBean = marginTradingBean;
        renderLineChart();
    }
}
