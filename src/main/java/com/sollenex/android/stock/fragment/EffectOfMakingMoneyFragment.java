/*
 * Shows a two-series line chart of lastUpPercent and shPercent from a LimitUpAndDown response, two
 * summary sentences for the newest data point, and a detail panel on each side of the chart that
 * fills in for a pressed point. onCreateView inflates the layout and initView wires the views,
 * shows "--" placeholders, attaches the two panels to the chart and requests data for the
 * inherited tag. A successful response is kept in limitUpAndDownData and then drives the title,
 * the summary text and the chart. showPressInfo later reads that stored response by index, so
 * press details depend on a successful load having happened first.
 */
package com.sollenex.android.stock.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.LastLimitUpActivity;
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
 * 赚钱效应
 */
public class EffectOfMakingMoneyFragment extends BaseLimitUpAndLimitDownFragment {

    /**
     * Tag passed to Logger2 when a request fails.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * The two summary lines, filled by setInfoText from the last item of the response.
     */
    private TextView infoOne, infoTwo;

    /**
     * Panels inflated once and handed to the chart; only the TextViews below are rewritten on each
     * press.
     */
    private View leftPressView, rightPressView;
    private TextView leftLastUpPercentTV, leftShPercentTV, leftTimeTV, rightLastUpPercentTV, rightShPercentTV, rightTimeTV;
    /**
     * Fetched in onCreate and used by getChar to colour the percentage in the summary lines.
     */
    private StockColorScheme stockColor;
    /**
     * Most recent response, null until the first success; it is overwritten on every success, even
     * by a null result.
     */
    private LimitUpAndDown limitUpAndDownData;

    public static EffectOfMakingMoneyFragment newInstance(StockQuote quote) {
        EffectOfMakingMoneyFragment fragment = new EffectOfMakingMoneyFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onCreateView, so that it is already set when initView calls
        // setInfoText and getChar.
        stockColor = StockColorScheme.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect_of_making_money, container, false);
        initView(view);
        return view;
    }

    /**
     * pressLineChartView must be found before setLeftPressView and setRightPressView run, because
     * both attach their panels to it; the request is sent last, once every view it updates exists.
     */
    private void initView(View view) {
        root = view.findViewById(R.id.root);
        titleView = (LimitUpAndDownTitleView) view.findViewById(R.id.title);
        infoOne = (TextView) view.findViewById(R.id.info_one);
        infoTwo = (TextView) view.findViewById(R.id.info_two);
        pressLineChartView = (PressLineChartView) view.findViewById(R.id.press_line_chart);
        selectView = view.findViewById(R.id.select_layout);
        selectTextView = (TextView) view.findViewById(R.id.select_text_view);
        // The tag part stays empty until a response supplies one.
        setTitleView("赚钱效应", "");
        // A null response makes both percentages "--", and getChar then returns the text without
        // colour.
        setInfoText(null);
        setLeftPressView();
        setRightPressView();
        setListener();
        requestDataFromServer(tag);
    }

    /**
     * Uses only the last list item. With three items, index 2 supplies both values, each formatted
     * signed with two decimals.
     */
    private void setInfoText(LimitUpAndDown limitUpAndDown) {
        String lastLimitUpPercent, yesterdayLimitUpPercent;
        LimitUpAndDown.LimitUpAndDownItem item = null;
        if (limitUpAndDown != null && limitUpAndDown.itemList != null && limitUpAndDown.itemList.size() > 0) {
            int size = limitUpAndDown.itemList.size();
            item = limitUpAndDown.itemList.get(size - 1);
        }
        // A missing item or value shows "--" instead of a number.
        if (item == null || item.lastUpPercent == null) {
            lastLimitUpPercent = "--";
        } else {
            lastLimitUpPercent = NumberFormatter.formatSignedPercentBoxed(item.lastUpPercent, 2);
        }

        if (item == null || item.shPercent == null) {
            yesterdayLimitUpPercent = "--";
        } else {
            yesterdayLimitUpPercent = NumberFormatter.formatSignedPercentBoxed(item.shPercent, 2);
        }

        // The formatted percentage goes into a resource template; getChar then searches the full
        // sentence for that same string to decide where the colour starts.
        String infoOne = String.format(getResources().getString(R.string.effect_of_making_money_info_one), lastLimitUpPercent);
        String infoTwo = String.format(getResources().getString(R.string.effect_of_making_money_info_two), yesterdayLimitUpPercent);
        this.infoOne.setText(getChar(infoOne, lastLimitUpPercent, item, R.string.effect_of_making_money_info_one));
        this.infoTwo.setText(getChar(infoTwo, yesterdayLimitUpPercent, item, R.string.effect_of_making_money_info_two));
    }


    /**
     * Inflated with no parent; pressLineChartView takes the view and is responsible for placing
     * it.
     */
    private void setRightPressView() {
        rightPressView = View.inflate(getContext(), R.layout.effect_of_making_money_right_press, null);
        rightTimeTV = (TextView) rightPressView.findViewById(R.id.right_time);
        rightLastUpPercentTV = (TextView) rightPressView.findViewById(R.id.right_last_up_percent);
        rightShPercentTV = (TextView) rightPressView.findViewById(R.id.right_sh_percent);
        pressLineChartView.setRightPressView(rightPressView);
    }

    private void setLeftPressView() {
        leftPressView = View.inflate(getContext(), R.layout.effect_of_making_money_left_press, null);
        leftTimeTV = (TextView) leftPressView.findViewById(R.id.left_time);
        leftLastUpPercentTV = (TextView) leftPressView.findViewById(R.id.left_last_up_percent);
        leftShPercentTV = (TextView) leftPressView.findViewById(R.id.left_sh_percent);
        pressLineChartView.setLeftPressView(leftPressView);
    }

    /**
     * Each null field shows "--" in the flat colour, and each present percentage is coloured by
     * its sign; the timestamp is formatted with the inherited getDateFormatter.
     */
    private void setPressLeftText(LimitUpAndDown.LimitUpAndDownItem item) {
        leftTimeTV.setText(item.timestamp == null ? "--" : DateUtil.formatDate(new Date(item.timestamp.longValue()), getDateFormatter()));
        leftLastUpPercentTV.setText(item.lastUpPercent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.lastUpPercent, 2));
        leftLastUpPercentTV.setTextColor(item.lastUpPercent == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(item.lastUpPercent.doubleValue()));
        leftShPercentTV.setText(item.shPercent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.shPercent, 2));
        leftShPercentTV.setTextColor(item.shPercent == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(item.shPercent.doubleValue()));
    }

    /**
     * Same rules as setPressLeftText, but it writes to the right-hand panel.
     */
    private void setPressRightText(LimitUpAndDown.LimitUpAndDownItem item) {
        rightTimeTV.setText(item.timestamp == null ? "--" : DateUtil.formatDate(new Date(item.timestamp.longValue()), getDateFormatter()));
        rightLastUpPercentTV.setText(item.lastUpPercent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.lastUpPercent, 2));
        rightLastUpPercentTV.setTextColor(item.lastUpPercent == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(item.lastUpPercent.doubleValue()));
        rightShPercentTV.setText(item.shPercent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.shPercent, 2));
        rightShPercentTV.setTextColor(item.shPercent == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(item.shPercent.doubleValue()));
    }

    @Override
    public void requestDataFromServer(String time) {
        // The return value is discarded; the call only has to happen before getHttpClient is used
        // below.
        ApiSession.getOrCreateInstance();
        HttpCallback<LimitUpAndDown> callback = new HttpCallback<LimitUpAndDown>() {
            @Override
            public void onSuccess(LimitUpAndDown result) {
                // Runs first in both callbacks, so the refresh state ends whether the request
                // succeeds or fails.
                EffectOfMakingMoneyFragment.this.finishRefresh();
                // Stored before the null check, so a null result empties the press data while the
                // views keep their earlier contents.
                EffectOfMakingMoneyFragment.this.limitUpAndDownData = result;
                if (result != null) {
                    // A null tag becomes "" so the title always gets a string.
                    EffectOfMakingMoneyFragment.this.setTitleView("赚钱效应", result.tag == null ? "" : result.tag);
                    EffectOfMakingMoneyFragment.this.setInfoText(result);
                    EffectOfMakingMoneyFragment.this.renderLineChart(result);
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                EffectOfMakingMoneyFragment.this.finishRefresh();
                // On failure only the log is written; the stored data and all views are left as
                // they were.
                Logger2.errorThrowable(EffectOfMakingMoneyFragment.this.TAG, e);
            }
        };
        ApiSession.getHttpClient().fetchLimitUpAndDown(time, callback);
    }

    @Override
    public void showPressInfo(int index, boolean isRight) {
        // Ignores a press when there is no data or the index falls outside the list. With 5 items,
        // index 5 or -1 returns here.
        if (limitUpAndDownData == null || limitUpAndDownData.itemList == null || limitUpAndDownData.itemList.size() <= 0 ||
                index >= limitUpAndDownData.itemList.size() || index < 0) {
            return;
        }
        LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDownData.itemList.get(index);
        // isRight chooses which panel shows the pressed point.
        if (isRight) {
            setPressRightText(item);
        } else {
            setPressLeftText(item);
        }
    }

    /**
     * With an empty list, or no list at all, null is passed to the chart instead of data.
     */
    private void renderLineChart(LimitUpAndDown limitUpAndDown) {
        if (limitUpAndDown != null && limitUpAndDown.itemList != null && limitUpAndDown.itemList.size() > 0) {
            pressLineChartView.setMinLineZero(false);
            // Colour order matches the series order from convert2LineInfo: index 0 is
            // lastUpPercent and index 1 is shPercent.
            int[] lineColors = {Color.parseColor("#FF6D00"), Color.parseColor("#3B7EEE")};
            pressLineChartView.setLineColors(lineColors);
            pressLineChartView.setNeedDrawFillColor(true);
            LineChartView.LineData lineData = convert2LineChartBean(limitUpAndDown);
            // The second argument is true for every tab except the minute tab.
            pressLineChartView.setData(lineData, !isMinuteTab());
        } else {
            pressLineChartView.setData(null, !isMinuteTab());
        }
    }

    /**
     * Called only after renderLineChart has confirmed the item list is non-null and non-empty.
     */
    private LineChartView.LineData convert2LineChartBean(LimitUpAndDown limitUpAndDown) {
        LineChartView.LineData lineData = new LineChartView.LineData();
        lineData.values = convert2LineInfo(limitUpAndDown);
        lineData.xLabels = convert2XAxisOffset(limitUpAndDown);
        lineData.yLabels = convert2YAxisOffset(limitUpAndDown);
        return lineData;
    }

    /**
     * Null values are kept in place, so position i in each series is the same item as index i in
     * showPressInfo.
     */
    private Double[][] convert2LineInfo(LimitUpAndDown limitUpAndDown) {
        Double[][] values = new Double[2][];
        Double[] value0 = new Double[limitUpAndDown.itemList.size()];
        Double[] value1 = new Double[limitUpAndDown.itemList.size()];
        for (int i = 0; i < limitUpAndDown.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDown.itemList.get(i);
            value0[i] = item.lastUpPercent;
            value1[i] = item.shPercent;
        }
        values[0] = value0;
        values[1] = value1;
        return values;
    }

    /**
     * Five labels in every case, matching the five label slots filled here.
     */
    private String[] convert2XAxisOffset(LimitUpAndDown limitUpAndDown) {
        // The minute tab uses fixed trading-session times rather than the item timestamps.
        if (isMinuteTab()) {
            return new String[]{"9:30", "10:30", "11:30/13:00", "14:00", "15:00"};
        }

        if (limitUpAndDown != null && limitUpAndDown.itemList.size() > 0) {
            int size = limitUpAndDown.itemList.size();
            Long firstItemTime = limitUpAndDown.itemList.get(0).timestamp;
            Long lastItemTime = limitUpAndDown.itemList.get(size - 1).timestamp;
            String firstLabel = firstItemTime == null ? "" : getDateTimeStr(firstItemTime);
            String middleLabel = "";
            String lastLabel = lastItemTime == null ? "" : getDateTimeStr(lastItemTime);
            // Only the two ends are labelled, with the first and last item times; the three middle
            // slots stay blank.
            return new String[]{
                    firstLabel,
                    middleLabel,
                    middleLabel,
                    middleLabel,
                    lastLabel
            };
        }

        return new String[]{"", "", "", "", ""};
    }

    /**
     * Builds four labels from top to bottom by splitting the range of all non-null values into
     * three equal steps. With max 6.0 and min -3.0 the step is 3.0, giving labels for 6.0, 3.0,
     * 0.0 and -3.0. If max equals min the step is 0 and all four labels show the same value.
     */
    private String[] convert2YAxisOffset(LimitUpAndDown limitUpAndDown) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < limitUpAndDown.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDown.itemList.get(i);
            if (item.lastUpPercent != null) {
                values.add(item.lastUpPercent);
            }
            if (item.shPercent != null) {
                values.add(item.shPercent);
            }
        }
        // If every value in both series is null there is no range to label, so four blanks are
        // returned.
        if (values.isEmpty()) {
            return new String[]{"", "", "", ""};
        }
        Double maxValue = Collections.max(values);
        Double minValue = Collections.min(values);
        Double step = (maxValue - minValue) / 3.0;
        return new String[]{
                NumberFormatter.formatPercentBoxed(maxValue, 2),
                NumberFormatter.formatPercentOrDash(minValue + step * 2.0, 2),
                NumberFormatter.formatPercentOrDash(minValue + step * 1.0, 2),
                NumberFormatter.formatPercentBoxed(minValue, 2)
        };
    }

    /**
     * Colours the sentence from the first occurrence of content to its end. The id decides which
     * field's sign picks the colour. If that field is null, the text is returned plain.
     */
    private CharSequence getChar(String msg, String content, LimitUpAndDown.LimitUpAndDownItem item, int id) {
        if (item == null) {
            return msg;
        }
        if (item.lastUpPercent != null && id == R.string.effect_of_making_money_info_one) {
            int color = stockColor.getChangeColor(item.lastUpPercent.doubleValue());
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            SpannableString str = new SpannableString(msg);
            int start = msg.indexOf(content);
            str.setSpan(span, start, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return str;
        } else if (item.shPercent != null && id == R.string.effect_of_making_money_info_two) {
            int color = stockColor.getChangeColor(item.shPercent.doubleValue());
            int start = msg.indexOf(content);
            SpannableString str = new SpannableString(msg);
            // 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, the same flag the first branch
            // uses.
            str.setSpan(new ForegroundColorSpan(color), start, msg.length(), 33);
            return str;
        }
        return msg;
    }

    /**
     * Runs at init and again on each success; every call installs a new throttled listener that
     * opens LastLimitUpActivity when the title is tapped.
     */
    private void setTitleView(String title, String tag) {
        titleView.setTitleData(title, tag, true, new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                LastLimitUpActivity.start(EffectOfMakingMoneyFragment.this.getContext());
            }
        });
    }
}
