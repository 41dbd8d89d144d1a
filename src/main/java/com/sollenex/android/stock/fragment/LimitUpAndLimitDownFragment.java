/*
 * Shows limit-up and limit-down statistics: it builds the views, asks the API client for a
 * `LimitUpAndDown` response for the inherited `tag`, and then fills the title date, four summary
 * texts and a four-series press line chart from it. The summary texts use only the last data
 * point, while the chart uses every point. A successful response is cached in
 * `limitUpAndDownData`, and the chart's press callback `showPressInfo` reads it to fill a left or
 * right floating panel for the pressed index. `pressLineChartView` must be found before the two
 * press panels are built, because each panel is handed to the chart as soon as it is inflated.
 */
package com.sollenex.android.stock.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.ChangeStatisticsActivity;
import com.sollenex.android.stock.model.LimitUpAndDown;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.LimitUpAndDownTitleView;
import com.sollenex.android.stock.view.LineChartView;
import com.sollenex.android.stock.view.PressLineChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 *  涨跌停统计
 */
public class LimitUpAndLimitDownFragment extends BaseLimitUpAndLimitDownFragment {

    /**
     * Last response from `onSuccess`, which may be null. `showPressInfo` ignores presses while it
     * is null or has no items.
     */
    private LimitUpAndDown limitUpAndDownData;

    private final String TAG = getClass().getSimpleName();

    //文字说明
    private TextView fadeLimitUpCountTV;
    private TextView limitUpCountTV;
    private TextView limitDownCountTV;
    private TextView onceLimitUpCount;

    //按压
    private View leftPressView;
    private TextView leftTimeTV;
    private TextView leftPressFadeLimitTV;
    private TextView leftPressLimitDownTV;
    private TextView leftPressOnceLimitTV;
    private TextView leftPressLimitUpTV;

    private View rightPressView;
    private TextView rightTimeTV;
    private TextView rightPressFadeLimitTV;
    private TextView rightPressLimitDownTV;
    private TextView rightPressOnceLimitTV;
    private TextView rightPressLimitUpTV;

    /**
     * The stock is stored under "arg_param_stock", the same key `onCreate` reads back into the
     * inherited `stockQuote`.
     */
    public static LimitUpAndLimitDownFragment newInstance(StockQuote stock) {
        LimitUpAndLimitDownFragment fragment = new LimitUpAndLimitDownFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_param_stock", stock);
        fragment.setArguments(args);
        return fragment;
    }

    public LimitUpAndLimitDownFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `stockQuote` is only assigned when arguments exist, so a fragment built without
            // `newInstance` keeps whatever value it already had.
            stockQuote = (StockQuote) getArguments().getParcelable("arg_param_stock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取当前Fragment的View
        View view = inflater.inflate(R.layout.fragment_raising_limit_and_limit_down, container, false);
        initView(view);
        return view;
    }

    /**
     * Order matters here: the chart view is looked up before `setLeftPressView` and
     * `setRightPressView` attach their panels to it, and `setInfoText(null)` fills "--"
     * placeholders before the request at the end returns.
     */
    private void initView(View view) {
        root = view.findViewById(R.id.root);
        titleView = (LimitUpAndDownTitleView) view.findViewById(R.id.title);
        fadeLimitUpCountTV = (TextView) view.findViewById(R.id.fade_limit_up_count);
        limitUpCountTV = (TextView) view.findViewById(R.id.limit_up_count);
        limitDownCountTV = (TextView) view.findViewById(R.id.limit_down_count);
        onceLimitUpCount = (TextView) view.findViewById(R.id.once_limit_up_count);

        pressLineChartView = (PressLineChartView) view.findViewById(R.id.press_line_chart);
        selectView = view.findViewById(R.id.select_layout);
        selectTextView = (TextView) view.findViewById(R.id.select_text_view);

        setTitleView("涨跌停统计", "");
        setInfoText(null);
        setLeftPressView();
        setRightPressView();

        setListener();
        requestDataFromServer(tag);
    }

    private void setRightPressView() {
        // The panel is inflated with no parent and is given to the chart, which owns where it
        // appears.
        rightPressView = View.inflate(getContext(), R.layout.limit_up_and_down_right_press, null);
        rightTimeTV = (TextView) rightPressView.findViewById(R.id.right_time);
        rightPressFadeLimitTV = (TextView) rightPressView.findViewById(R.id.right_fade_limit_up_count);
        rightPressLimitDownTV = (TextView) rightPressView.findViewById(R.id.right_limit_down_count);
        rightPressOnceLimitTV = (TextView) rightPressView.findViewById(R.id.right_once_limit_up_count);
        rightPressLimitUpTV = (TextView) rightPressView.findViewById(R.id.right_limit_up_count);

        pressLineChartView.setRightPressView(rightPressView);
    }

    private void setLeftPressView() {
        leftPressView = View.inflate(getContext(), R.layout.limit_up_and_down_left_press, null);
        leftTimeTV = (TextView) leftPressView.findViewById(R.id.left_time);
        leftPressFadeLimitTV = (TextView) leftPressView.findViewById(R.id.left_fade_limit_up_count);
        leftPressLimitDownTV = (TextView) leftPressView.findViewById(R.id.left_limit_down_count);
        leftPressOnceLimitTV = (TextView) leftPressView.findViewById(R.id.left_once_limit_up_count);
        leftPressLimitUpTV = (TextView) leftPressView.findViewById(R.id.left_limit_up_count);
        pressLineChartView.setLeftPressView(leftPressView);
    }

    /**
     * Each missing field shows "--". Counts are truncated to whole numbers by `getZeroDecimal`,
     * and the timestamp, in epoch milliseconds, is formatted with the inherited
     * `getDateFormatter()`.
     */
    private void setPressLeftText(LimitUpAndDown.LimitUpAndDownItem item) {
        leftTimeTV.setText(item.timestamp == null ? "--" : DateUtil.format(new Date(item.timestamp), getDateFormatter()));
        leftPressFadeLimitTV.setText(item.fadeLimitUpCount == null ? "--" : getZeroDecimal(item.fadeLimitUpCount));
        leftPressLimitDownTV.setText(item.limitDownCount == null ? "--" : getZeroDecimal(item.limitDownCount));
        leftPressOnceLimitTV.setText(item.onceLimitUpCount == null ? "--" : getZeroDecimal(item.onceLimitUpCount));
        leftPressLimitUpTV.setText(item.limitUpCount == null ? "--" : getZeroDecimal(item.limitUpCount));
    }

    private void setPressRightText(LimitUpAndDown.LimitUpAndDownItem item) {
        rightTimeTV.setText(item.timestamp == null ? "--" : DateUtil.format(new Date(item.timestamp), getDateFormatter()));
        rightPressFadeLimitTV.setText(item.fadeLimitUpCount == null ? "--" : getZeroDecimal(item.fadeLimitUpCount));
        rightPressLimitDownTV.setText(item.limitDownCount == null ? "--" : getZeroDecimal(item.limitDownCount));
        rightPressOnceLimitTV.setText(item.onceLimitUpCount == null ? "--" : getZeroDecimal(item.onceLimitUpCount));
        rightPressLimitUpTV.setText(item.limitUpCount == null ? "--" : getZeroDecimal(item.limitUpCount));
    }

    /**
     * Called once with an empty date at startup and again with the response's `tag` on success. A
     * debounced tap on the title opens `ChangeStatisticsActivity` with "up".
     */
    private void setTitleView(String title, String date) {
        titleView.setTitleData(title, date, true, new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ChangeStatisticsActivity.start(getContext(), "up");
            }
        });
    }

    /**
     * Takes the newest point, which is the last list element: with 3 items, `lastIndex` is 3 and
     * index 2 is read. A null or empty response leaves `item` null, so all four texts show "--".
     */
    private void setInfoText(LimitUpAndDown limitUpAndDown) {
        LimitUpAndDown.LimitUpAndDownItem item = null;
        if (limitUpAndDown != null && limitUpAndDown.itemList != null && limitUpAndDown.itemList.size() > 0) {
            int lastIndex = limitUpAndDown.itemList.size();
            item = limitUpAndDown.itemList.get(lastIndex - 1);
        }
        // 取最后一个数据点生成统计文本
        String fadeLimitUpText = item != null && item.fadeLimitUpCount != null ? getZeroDecimal(item.fadeLimitUpCount) : "--";
        String info1 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_one), fadeLimitUpText);
        String limitUpText = item != null && item.limitUpCount != null ? getZeroDecimal(item.limitUpCount) : "--";
        String info2 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_two), limitUpText);
        String limitDownText = item != null && item.limitDownCount != null ? getZeroDecimal(item.limitDownCount) : "--";
        String info3 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_three), limitDownText);
        String onceLimitUpText = item != null && item.onceLimitUpCount != null ? getZeroDecimal(item.onceLimitUpCount) : "--";
        String info4 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_four), onceLimitUpText);

        fadeLimitUpCountTV.setText(info1);
        limitUpCountTV.setText(info2);
        limitDownCountTV.setText(info3);
        onceLimitUpCount.setText(info4);
    }

    /**
     * 去掉小数部分
     */
    private String getZeroDecimal(Double d) {
        // `intValue` truncates toward zero, so 12.9 gives "12" and -0.5 gives "0". `d` must not be
        // null, which every caller checks first.
        int i = d.intValue();
        return String.valueOf(i);
    }

    @Override
    public void requestDataFromServer(String tag) {

        // Called for its effect of making sure the session exists before `getHttpClient()` is
        // used.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient()
            .ap(tag, new HttpCallback<LimitUpAndDown>() {
                @Override
                public void onSuccess(LimitUpAndDown limitUpAndDown) {
                    // The refresh indicator is stopped on both success and failure.
                    finishRefresh();
                    // The cache is overwritten before the null check, so a null response disables
                    // press info while leaving the old texts and chart on screen.
                    limitUpAndDownData = limitUpAndDown;
                    if (null != limitUpAndDownData) {
                        setTitleView("涨跌停统计", limitUpAndDown.tag == null ? "" : limitUpAndDown.tag);
                        setInfoText(limitUpAndDown);
                        renderLineChart(limitUpAndDown);
                    }
                }

                @Override
                public void onFailure(SNBFClientException exception) {
                    finishRefresh();
                    Logger2.errorThrowable(TAG, exception);
                }
            });
    }

    @Override
    public void showPressInfo(int position, boolean higherPosition) {

        // The position comes from the chart, so it is bounds-checked against the cached list
        // before indexing.
        if (limitUpAndDownData == null || limitUpAndDownData.itemList == null || limitUpAndDownData.itemList.size() <= 0
            || position >= limitUpAndDownData.itemList.size() || position < 0) {
            return;
        }
        LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDownData.itemList.get(position);

        // A press in the higher part of the chart fills the right panel; otherwise the left panel
        // is filled.
        if (higherPosition) {
            setPressRightText(item);
        } else {
            setPressLeftText(item);
        }
    }

    private void renderLineChart(LimitUpAndDown limitUpAndDown) {
        if (limitUpAndDown == null || limitUpAndDown.itemList == null || limitUpAndDown.itemList.size() <= 0) {
            // With no points, the chart still gets null data so it can clear itself. The second
            // argument is true except on the minute tab.
            pressLineChartView.setData(null, !isMinuteTab());
            return;
        }

        pressLineChartView.setMinLineZero(true);

        int primaryColor = Color.parseColor("#FF6D00");

        int lineRaiseColor = Color.parseColor("#F03033");
        int lineFallColor = Color.parseColor("#07AA31");
        int poriveLineColor = Color.parseColor("#FFB834");

        // The colours pair index by index with the series order in `convert2LineInfo`: fade
        // limit-up, limit-up, limit-down, once limit-up.
        int[] lineColors = new int[]{primaryColor, lineRaiseColor, lineFallColor, poriveLineColor};

        pressLineChartView.setLineColors(lineColors);
        pressLineChartView.setNeedDrawFillColor(false);
        pressLineChartView.setData(convert2LineChartBean(limitUpAndDown), !isMinuteTab());

    }

    private LineChartView.LineData convert2LineChartBean(LimitUpAndDown limitUpAndDown) {
        LineChartView.LineData lineData = new LineChartView.LineData();
        lineData.values = convert2LineInfo(limitUpAndDown);
        lineData.xLabels = convert2XAxisOffset(limitUpAndDown);
        lineData.yLabels = convert2YAxisOffset(limitUpAndDown);
        return lineData;
    }

    private Double[][] convert2LineInfo(LimitUpAndDown limitUpAndDown) {
        // The four empty rows are only placeholders and are replaced below. A null count stays
        // null in its series slot, so series lengths always match the item count.
        Double[][] lineData = new Double[4][0];
        Double[] item1 = new Double[limitUpAndDown.itemList.size()];
        Double[] item2 = new Double[limitUpAndDown.itemList.size()];
        Double[] item3 = new Double[limitUpAndDown.itemList.size()];
        Double[] item4 = new Double[limitUpAndDown.itemList.size()];
        for (int i = 0; i < limitUpAndDown.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDown.itemList.get(i);
            item1[i] = item.fadeLimitUpCount;
            item2[i] = item.limitUpCount;
            item3[i] = item.limitDownCount;
            item4[i] = item.onceLimitUpCount;
        }
        lineData[0] = item1;
        lineData[1] = item2;
        lineData[2] = item3;
        lineData[3] = item4;
        return lineData;
    }

    private String[] convert2XAxisOffset(LimitUpAndDown limitUpAndDown) {
        // The minute tab uses fixed trading-session labels regardless of the data.
        if (isMinuteTab()) {
            return new String[]{"9:30", "10:30", "11:30/13:00", "14:00", "15:00"};
        }

        String[] xOffset = new String[5];
        // Only the first and last labels are filled, with the timestamps of the first and last
        // points. A single point gives the same label at both ends.
        if (limitUpAndDown == null || limitUpAndDown.itemList.size() <= 0) {
            return new String[]{"", "", "", "", ""};
        }
        int lastIndex = limitUpAndDown.itemList.size() - 1;
        Long firstPointTimestamp = limitUpAndDown.itemList.get(0).timestamp;
        Long lastPointTimestamp = limitUpAndDown.itemList.get(lastIndex).timestamp;
        xOffset[0] = firstPointTimestamp == null ? "" : getDateTimeStr(firstPointTimestamp);
        xOffset[1] = "";
        xOffset[2] = "";
        xOffset[3] = "";
        xOffset[4] = lastPointTimestamp == null ? "" : getDateTimeStr(lastPointTimestamp);
        return xOffset;
    }



    /**
     * Labels run from the top down, based on the largest non-null value across all four series.
     * For example, max 10 gives part 3.333, so the labels are "10只", "7只" (round 6.667), "3只"
     * (round 3.333) and "0只". The top label truncates, so max 10.6 still shows "10只".
     */
    private String[] convert2YAxisOffset(LimitUpAndDown limitUpAndDown) {

        List<Double> list = new ArrayList<>();
        for (int i = 0; i < limitUpAndDown.itemList.size(); i++) {

            LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDown.itemList.get(i);
            if (item.fadeLimitUpCount != null)
                list.add(item.fadeLimitUpCount);

            if (item.limitUpCount != null)
                list.add(item.limitUpCount);

            if (item.limitDownCount != null)
                list.add(item.limitDownCount);

            if (item.onceLimitUpCount != null)
                list.add(item.onceLimitUpCount);
        }
        // With no non-null values, max is 0 and every label reads "0只".
        double max = list.isEmpty() ? 0 : Collections.max(list);

        String[] yStr = new String[4];
        yStr[0] = String.valueOf((int) max) + "只";
        double part = max / 3.0;
        int p1 = (int) Math.round(part * 2);
        yStr[1] = String.valueOf(p1) + "只";
        int p2 = (int) Math.round(part * 1);
        yStr[2] = String.valueOf(p2) + "只";
        yStr[3] = String.valueOf(0) + "只";
        return yStr;
    }
}
