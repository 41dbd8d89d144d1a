/*
 * Shows a market-wide rise/fall distribution as an eleven-bar chart, a set of category counts, and
 * three entrance rows that open up, down and break stock lists. onCreateView inflates and caches
 * the view once. initData colours the count labels, sizes the bars from the screen width, draws an
 * all-zero placeholder chart and posts a RefreshTask. That task reposts itself every 3000 ms;
 * after its first load it reloads only while the fragment is resumed and PriceFormatter reports
 * trading time. Each load sends two requests whose callbacks fill the views and call finishRefresh
 * on the host; onDestroy removes the pending task.
 */
package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.ChangeStatisticsActivity;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.model.RiseFallDistribution;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.data.Entry2;
import com.sollenex.chart.formatter.AxisLabelFormatter;
import com.sollenex.chart.view.SimpleBarChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RiseFallDistributionFragment extends BaseFragment {

    private View mContainerView;
    private SimpleBarChart chartView;

    private TextView tvTag;
    private TextView tvTime;
    private TextView tvUpName;
    private TextView tvDownName;
    private TextView tvHardenName;
    private TextView tvNonHardenName;
    private TextView tvFlatName;
    private TextView tvDropstopName;
    private TextView tvFriedplateName;
    private TextView tvSuspensionName;
    private TextView tvUpNumber;
    private TextView tvDownNumber;
    private TextView tvHardenNumber;
    private TextView tvNonHardenNumber;
    private TextView tvFlatNumber;
    private TextView tvDropstopNumber;
    private TextView tvFriedplateNumber;
    private TextView tvSuspensionNumber;

    private TextView entranceItem1Name;
    private TextView entranceItem2Name;
    private TextView entranceItem3Name;
    private TextView entranceItem1Value;
    private TextView entranceItem2Value;
    private TextView entranceItem3Value;
    private RelativeLayout entranceItem1;
    private RelativeLayout entranceItem2;
    private RelativeLayout entranceItem3;

    /**
     * barWidth and barMargin are set in initData before the first setChart call, which reads both;
     * barSidePace stays 0 and is used as chart padding and subtracted twice from the width.
     */
    private float barWidth;
    private float barMargin;
    private StockColorScheme mStockColor = StockColorScheme.getInstance();
    private int barSidePace = 0;

    public static RiseFallDistributionFragment newInstance() {
        RiseFallDistributionFragment fragment = new RiseFallDistributionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across view re-creation, so initData runs only once and only
        // one RefreshTask chain is ever posted per fragment instance.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_rise_fall_distribution, container, false);
            initView();
            initData();
            initLinistener();
        }
        return mContainerView;
    }

    private void initView() {
        chartView = mContainerView.findViewById(R.id.chartView);
        tvTag = mContainerView.findViewById(R.id.tv_tag);
        tvTime = mContainerView.findViewById(R.id.tv_time);
        tvUpName = mContainerView.findViewById(R.id.tv_up_name);
        tvDownName = mContainerView.findViewById(R.id.tv_down_name);
        tvHardenName = mContainerView.findViewById(R.id.tv_harden_name);
        tvNonHardenName = mContainerView.findViewById(R.id.tv_non_harden_name);
        tvFlatName = mContainerView.findViewById(R.id.tv_flat_name);
        tvDropstopName = mContainerView.findViewById(R.id.tv_dropstop_name);
        tvFriedplateName = mContainerView.findViewById(R.id.tv_friedplate_name);
        tvSuspensionName = mContainerView.findViewById(R.id.tv_suspension_name);

        tvUpNumber = mContainerView.findViewById(R.id.tv_up_number);
        tvDownNumber = mContainerView.findViewById(R.id.tv_down_number);
        tvHardenNumber = mContainerView.findViewById(R.id.tv_harden_number);
        tvNonHardenNumber = mContainerView.findViewById(R.id.tv_non_harden_number);
        tvFlatNumber = mContainerView.findViewById(R.id.tv_flat_number);
        tvDropstopNumber = mContainerView.findViewById(R.id.tv_dropstop_number);
        tvFriedplateNumber = mContainerView.findViewById(R.id.tv_friedplate_number);
        tvSuspensionNumber = mContainerView.findViewById(R.id.tv_suspension_number);

        entranceItem1 = mContainerView.findViewById(R.id.entrance_item_1);
        entranceItem1Name = mContainerView.findViewById(R.id.entrance_item_1_name);
        entranceItem1Value = mContainerView.findViewById(R.id.entrance_item_1_value);

        entranceItem2 = mContainerView.findViewById(R.id.entrance_item_2);
        entranceItem2Name = mContainerView.findViewById(R.id.entrance_item_2_name);
        entranceItem2Value = mContainerView.findViewById(R.id.entrance_item_2_value);

        entranceItem3 = mContainerView.findViewById(R.id.entrance_item_3);
        entranceItem3Name = mContainerView.findViewById(R.id.entrance_item_3_name);
        entranceItem3Value = mContainerView.findViewById(R.id.entrance_item_3_value);
    }


    /**
     * Each row passes a fixed type string, "up", "down" or "break", unchanged to
     * ChangeStatisticsActivity.start.
     */
    private void initLinistener() {
        entranceItem1.setOnClickListener(new EntranceClickListener("up"));
        entranceItem2.setOnClickListener(new EntranceClickListener("down"));
        entranceItem3.setOnClickListener(new EntranceClickListener("break"));
    }

    /**
     * Carries the row's type string and launches ChangeStatisticsActivity with the current context
     * from onDebouncedClick, the callback that ThrottledClickListener requires.
     */
    public class EntranceClickListener extends ThrottledClickListener {
        private String type = "";

        public EntranceClickListener(String type) {
            super();
            this.type = type;
        }

        @Override
        public void onDebouncedClick(View v) {
            ChangeStatisticsActivity.start(getContext(), type);
        }
    }

    private void initData() {
        // The colours are fixed once here because later updates change only the text: rising
        // categories get getChangeColor(1), falling ones get -1, and flat and suspended get 0.
        tvUpNumber.setTextColor(mStockColor.getChangeColor(1));
        tvHardenNumber.setTextColor(mStockColor.getChangeColor(1));
        tvNonHardenNumber.setTextColor(mStockColor.getChangeColor(1));
        tvFriedplateNumber.setTextColor(mStockColor.getChangeColor(-1));
        tvDownNumber.setTextColor(mStockColor.getChangeColor(-1));
        tvDropstopNumber.setTextColor(mStockColor.getChangeColor(-1));
        tvFlatNumber.setTextColor(mStockColor.getChangeColor(0));
        tvSuspensionNumber.setTextColor(mStockColor.getChangeColor(0));

        Context ctx = ThemeManager.getInstance().getContext();

        float screenWidth = DensityUtil.getScreenWidth(ctx);
        // Two 10 dp side insets, truncated to whole pixels.
        float leftRight = (int) (2 * DensityUtil.dpToPx(ctx, 10));
        barWidth = com.sollenex.android.stockchart.util.ChartDensityUtil.dpToPx(getContext(), 23);
        // Eleven bars leave ten gaps. For example, on a 1080 px screen at density 3 with both dp
        // helpers scaling alike: 1080 − 60 − 0 − 11×69 = 261, and 261 / 10 gives a bar space of
        // 26.1 px.
        barMargin = (screenWidth - leftRight - (barSidePace * 2) - (barWidth * 11)) / 10;

        // The zero-count placeholder lets the axis and labels appear before the first response
        // arrives.
        setChart(chartView, createEmptyData());

        // The first load happens when the handler processes the posted task, not inside
        // onCreateView.
        handler.post(new RefreshTask());
    }

    /**
     * countTime stays 0 until the first RefreshTask run, which forces that run to load regardless
     * of pause state or trading time. The Handler is bound to the looper of the thread that
     * constructs the fragment.
     */
    private int countTime = 0;
    private Handler handler = new Handler();

    /**
     * Builds the eleven bars in display order. Index 0 is limit-down (type 14) and index 10 is
     * limit-up (type 13). Types 1–9 fill the middle with range labels mirrored around "0" at type
     * 5, so type 1 and type 9 are both ">7". Every count is 0.
     */
    private List<RiseFallDistribution.ItemsBean> createEmptyData() {
        List<RiseFallDistribution.ItemsBean> data = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            RiseFallDistribution.ItemsBean item = new RiseFallDistribution.ItemsBean();
            if (i == 0) {
                item.setType(14);
                item.setName(getString(R.string.distribution_dropstop));

            } else if (i == 10) {
                item.setType(13);
                item.setName(getString(R.string.distribution_harden));

            } else {
                item.setType(i);
                if (i == 1 || i == 9) {
                    item.setName(">7");
                } else if (i == 2 || i == 8) {
                    item.setName("5-7");
                } else if (i == 3 || i == 7) {
                    item.setName("3-5");
                } else if (i == 4 || i == 6) {
                    item.setName("0-3");
                } else if (i == 5) {
                    item.setName("0");
                }
            }

            item.setCount(0);
            data.add(item);
        }
        return data;
    }

    /**
     * fragmentCreated is set only in onActivityCreated, so refresh() called any earlier does
     * nothing.
     */
    private Boolean fragmentCreated = false;
    /**
     * pause is toggled by onResume and onPause and read only by RefreshTask, which skips loads
     * while it is true.
     */
    private Boolean pause = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentCreated = true;
    }

    /**
     * Lets the host start both requests immediately, outside the 3-second cycle.
     */
    public void refresh() {
        if (fragmentCreated) {
            refreshAllData();
        }
    }

    private void refreshAllData() {
        refreshData();
        requestData("top", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }

    /**
     * The task reposts itself unconditionally, so the cycle keeps running while the fragment is
     * paused or outside trading time; only the loads are skipped, until onDestroy clears the
     * handler.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            // First run always loads; later runs only while visible and during trading time
            if (countTime == 0 || !pause && PriceFormatter.isTradingTime()) {
                countTime = 1;
                refreshAllData();
            }
            handler.postDelayed(this, 3000);
        }
    }

    /**
     * 成交涨跌分布数据
     */
    private void refreshData() {
        // Both outcomes call finishRefresh, so the host's indicator stops even on error or null
        // data. Because two requests run per refresh, the host is told to finish twice.
        ApiSession.getHttpClient().fetchRiseFallDistribution(new HostBoundRequest<RiseFallDistribution>(this) {
            @Override
            public void onSuccess(RiseFallDistribution data) {
                finishRefresh();
                // When data is null, the previous labels and chart stay as they are.
                if (data != null) {
                    refreshView(data);
                }
            }

            @Override
            public void onError(SNBFClientException exception) {
                finishRefresh();
                ToastUtil.showException(exception, true);
            }
        });
    }

    /**
     * 个股涨跌幅
     */
    private void requestData(String type, final int size) {
        // The type and size are sent as given; refreshAllData always uses "top" and 0.
        ApiSession.getHttpClient().fetchUpDownBreakStocks(type, size,
                new HostBoundRequest<ArrayList<UpDownBreakStockBean>>(this) {

                    @Override
                    public void onSuccess(ArrayList<UpDownBreakStockBean> dataSource) {
                        finishRefresh();
                        // An empty or null list leaves the entrance rows showing their previous
                        // values, because the reset happens only inside refeshStockRiseView.
                        if (dataSource != null && dataSource.size() != 0) {
                            refeshStockRiseView(dataSource);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                        finishRefresh();
                        ToastUtil.showException(exception, true);
                    }
                });
    }

    /**
     * Puts a row back to placeholder text in the theme's level-3 text colour.
     */
    private void resetEntranceItem(TextView nameTv, TextView valueTv) {
        nameTv.setText("--");
        valueTv.setText("--   --");
        valueTv.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, getActivity()));
    }

    /**
     * 个股涨跌幅
     */
    private void refeshStockRiseView(ArrayList<UpDownBreakStockBean> dataSource) {
        // All three rows are cleared first, so a row whose status is missing from the response
        // shows "--" instead of a stale stock.
        resetEntranceItem(entranceItem1Name, entranceItem1Value);
        resetEntranceItem(entranceItem2Name, entranceItem2Value);
        resetEntranceItem(entranceItem3Name, entranceItem3Value);

        for (UpDownBreakStockBean firstBean : dataSource) {
            TextView tvName = null;
            TextView tvValue = null;

            // Status 1, 2 and 3 map to rows 1, 2 and 3; any other status leaves both views null
            // and is skipped. If two beans share a status, the later one overwrites the earlier.
            switch (firstBean.getStatus()) {
                case 1:
                    tvName = entranceItem1Name;
                    tvValue = entranceItem1Value;
                    break;
                case 2:
                    tvName = entranceItem2Name;
                    tvValue = entranceItem2Value;
                    break;
                case 3:
                    tvName = entranceItem3Name;
                    tvValue = entranceItem3Value;
                    break;
            }

            if (tvName == null || tvValue == null) {
                continue;
            }
            tvName.setText(firstBean.getName());
            // Shows the signed change with 2 decimals, three spaces, then the signed percent; the
            // colour follows the percent's sign.
            tvValue.setText(NumberFormatter.formatSignedFixed(firstBean.getChg(), 2) + "   " + NumberFormatter.formatSignedPercentBoxed(firstBean.getPercent(), 2));
            tvValue.setTextColor(mStockColor.getChangeColor(firstBean.getPercent()));
        }
    }

    /**
     * Splits the response items. Types 11, 12, 15, 16, 17 and 18 only fill labels. Types 13 and 14
     * fill labels and also become bars. Any other type becomes a bar only. A null or empty list
     * gives setChart an empty list, so the old chart stays.
     */
    private void refreshView(RiseFallDistribution data) {
        tvTag.setText(data.getTag());
        // The timestamp is treated as epoch milliseconds and shown as month-day hour:minute.
        tvTime.setText(DateUtil.format(new Date(data.getTimestamp()), "MM-dd HH:mm"));

        List<RiseFallDistribution.ItemsBean> items = data.getItems();

        List<RiseFallDistribution.ItemsBean> realChartData = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (RiseFallDistribution.ItemsBean item : items) {
                String value = String.valueOf(item.getCount());
                switch (item.getType()) {
                    case 11:
                        tvUpName.setText(item.getName());
                        tvUpNumber.setText(value);
                        break;
                    case 12:
                        tvDownName.setText(item.getName());
                        tvDownNumber.setText(value);
                        break;
                    case 13:
                        realChartData.add(item);
                        tvHardenName.setText(item.getName());
                        tvHardenNumber.setText(value);
                        break;
                    case 15:
                        tvNonHardenName.setText(item.getName());
                        tvNonHardenNumber.setText(value);
                        break;
                    case 17:
                        tvFlatName.setText(item.getName());
                        tvFlatNumber.setText(value);
                        break;
                    case 14:
                        realChartData.add(item);
                        tvDropstopName.setText(item.getName());
                        tvDropstopNumber.setText(value);
                        break;
                    case 16:
                        tvFriedplateName.setText(item.getName());
                        tvFriedplateNumber.setText(value);
                        break;
                    case 18:
                        tvSuspensionName.setText(item.getName());
                        tvSuspensionNumber.setText(value);
                        break;
                    default:
                        realChartData.add(item);
                        break;
                }
            }
        }
        // realChartData holds only the bar-type items, in response order; setChart sorts it.
        setChart(chartView, realChartData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending RefreshTask; without this it would keep reposting itself after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A null or empty list returns before touching the chart.
     */
    private void setChart(SimpleBarChart chartView, List<RiseFallDistribution.ItemsBean> valueList) {
        if (valueList == null || valueList.size() == 0) {
            return;
        }

        // Sorts the caller's list in place, so the drawing order follows ItemsBean's natural
        // ordering, not the response order.
        Collections.sort(valueList);
        List<Entry2> yVals = new ArrayList<>();
        for (int i = 0; i < valueList.size(); i++) {
            RiseFallDistribution.ItemsBean item = valueList.get(i);
            Entry2 entry2 = new Entry2(item.getName(), item.getCount());
            // Type 5 goes to group 0; type 14 and types 1–4 go to group −1; type 13 and types 6–9
            // go to group 1. Any other type keeps Entry2's default group.
            if (item.getType() == 5) {
                entry2.setGroup(0);
            } else if (item.getType() == 14 || (item.getType() > 0 && item.getType() < 5)) {
                entry2.setGroup(-1);
            } else if (item.getType() == 13 || (item.getType() > 5 && item.getType() <= 9)) {
                entry2.setGroup(1);
            }
            yVals.add(entry2);
        }

        DataSet dataSet = new DataSet("", yVals);
        dataSet.setUpColor(mStockColor.getChangeColor(1));
        dataSet.setDownColor(mStockColor.getChangeColor(-1));
        dataSet.setLabelColor(ContextCompat.getColor(getContext(), R.color.color666666));

        List<DataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        ChartData data = new ChartData(dataSets);

        chartView.setData(data);
        chartView.enableEntryColors();
        chartView.getLegend().clear();

        chartView.getDrawPaint().setTypeface(FontHelper.getMediumTypeface(getContext()));
        // One x label per bar, for example 11 for a full distribution.
        chartView.getXGrid().setLabelCount(dataSet.getEntries().size());
        chartView.getXGrid().setOffset(0f);
        chartView.getXGrid().setMargin(0f);
        chartView.getXLabel().setFontSize(15);
        chartView.getXLabel().setSpacing(5);
        chartView.getXLabel().getPaint().setTextSize(DensityUtil.dpToPx(chartView.getContext(), 10));
        // Uses the spacing from initData, so the eleven bars plus gaps span the screen width minus
        // the insets.
        chartView.setBarSpace(barMargin);
        chartView.setGroupSpace(0);
        chartView.setPadding(barSidePace);
        chartView.setMaxXLabelTextLength(4);
        chartView.setMinHeight(DensityUtil.dpToPx(getContext(), 2));
        chartView.setReverseDrawing(true);
        chartView.enableAbsoluteValues();
        chartView.setDrawValueText(true);
        // Casts the chart's context to Activity, so the chart must be inflated with an Activity
        // context.
        chartView.setValueTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, (Activity) chartView.getContext()));
        chartView.setBarWidth(barWidth);
        chartView.setZeroLineColor(ResourceUtils.getColorFromTheme(R.attr.attr_line, (Activity) chartView.getContext()));
        chartView.getYLabel().setFormatter(new AxisLabelFormatter() {
            @Override
            public String format(float value) {
                return "";
            }
        });
        // Bar values are drawn as truncated integers, for example 12.0 becomes "12".
        chartView.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueFormatter() {

            @Override
            public String format(float value) {
                return String.valueOf((int) value);
            }
        });

        chartView.setOnBarClickListener(new SimpleBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(SimpleBarChart chart, int index) {
            }
        });
        // Requests a redraw; postInvalidate is valid from any thread.
        chartView.postInvalidate();
    }

    /**
     * Only a LimitUpAndDownStatisticsActivity host is notified. When the fragment is detached
     * (getActivity is null) or has a different host, the call does nothing.
     */
    protected void finishRefresh() {
        if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
            LimitUpAndDownStatisticsActivity activity = (LimitUpAndDownStatisticsActivity) getActivity();
            activity.finishRefresh();
        }
    }
}
