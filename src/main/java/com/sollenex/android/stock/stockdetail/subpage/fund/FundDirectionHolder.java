/*
 * Binds the capital-flow section of a stock detail page from one StockCapitalData. That section
 * holds a pie chart and a bar chart of buy and sell amounts split into large, medium and small
 * orders, buy and sell totals, an intraday flow line, and a history bar chart with 20, 10, 5 and 3
 * sums. bind first sets the suspended flag from the quote status, and the pie, bar and total
 * helpers read that flag to show zeros for a suspended or delisted stock. Flow-type colors come
 * from a helper that reads the stock color preference. Two click listeners open an info dialog or
 * the capital flow list and send tracking events.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.StockCapitalFlowListActivity;
import com.sollenex.android.stock.model.CapitalAssort;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockStatus;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.view.CapitalAssortBarChart;
import com.sollenex.android.stock.view.CapitalAssortPieChart;
import com.sollenex.android.stock.view.CapitalFlowLineChart;
import com.sollenex.android.stock.view.CapitalHistoryBarChart;
import com.sollenex.android.trade.view.StockDetailFundDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * fund direction holder
 */

public class FundDirectionHolder extends BaseViewHolder {
    private CapitalAssortPieChart pieChart;
    private CapitalAssortBarChart barChart;
    private TextView sellTotalText;
    private TextView buyTotalText;
    private CapitalFlowLineChart lineChart;
    private TextView sum20Text;
    private TextView sum10Text;
    private TextView sum5Text;
    private TextView sum3Text;
    private CapitalHistoryBarChart historyChart;
    /**
     * Shared scheme that colors the net flow and the history sums by their sign.
     */
    private StockColorScheme colorHelper = StockColorScheme.getInstance();
    private Context context;

    /**
     * Set at the start of each bind from quote.status; the pie, bar and total helpers depend on it
     * being current.
     */
    private boolean suspended;
    private StockQuote quote;

    public FundDirectionHolder(Context context, View itemView, StockQuote quote) {
        super(itemView);
        this.context = context;
        this.quote = quote;

        View infoBtn = itemView.findViewById(R.id.fund_trading_info_btn);
        pieChart = (CapitalAssortPieChart) itemView.findViewById(R.id.stock_detail_fund_trading_pie_chart);
        barChart = (CapitalAssortBarChart) itemView.findViewById(R.id.tock_detail_fund_bar_chart);
        View chart = itemView.findViewById(R.id.stock_detail_fund_trading_chart);
        View in = chart.findViewById(R.id.stock_detail_fund_trading_in_container);
        View out = chart.findViewById(R.id.stock_detail_fund_trading_out_container);

        sellTotalText = (TextView) out.findViewById(R.id.stock_detail_fund_trading_out);
        buyTotalText = (TextView) in.findViewById(R.id.stock_detail_fund_trading_in);

        lineChart = (CapitalFlowLineChart) itemView.findViewById(R.id.stock_detail_tab_fund_capital_flow_linechart);

        View moreLayout = itemView.findViewById(R.id.stock_detail_fund_capital_history_more);
        // The listener reads the quote field at click time and passes that quote to the list
        // screen and to the tracking event.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockCapitalFlowListActivity.start(context, FundDirectionHolder.this.quote);
                final TrackEvent trackEvent = new TrackEvent(1600, 83);
                trackEvent.put("symbol", FundDirectionHolder.this.quote.symbol);
                EventTracker.track(trackEvent);
            }
        });

        sum20Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum20);
        sum10Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum10);
        sum5Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum5);
        sum3Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum3);
        historyChart = (CapitalHistoryBarChart) itemView.findViewById(R.id.stock_detail_fund_capital_history_chart);

        // Opens the info dialog and logs a tracking event with the quote symbol; both listeners
        // are set once per holder, in the constructor.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockDetailFundDialog dialog = new StockDetailFundDialog(context);
                dialog.show();

                final TrackEvent trackEvent = new TrackEvent(1600, 82);
                trackEvent.put("symbol", FundDirectionHolder.this.quote.symbol);
                EventTracker.track(trackEvent);
            }
        });

    }

    /**
     * capitalData and quote must be non-null, and each part of the section is bound from its own
     * field of capitalData. A missing assort is drawn with zero totals and an empty CapitalAssort,
     * which sends the pie to its flat, empty branch. The history sums are written only when
     * history is present.
     */
    public void bind(StockCapitalData capitalData) {

        // This must run before the chart helpers below, because they all branch on suspended.
        suspended = quote.status == StockStatus.SUSPEND.value() || quote.status == StockStatus.DELIST.value();

        if (capitalData.assort == null) {
            bindPieChart(0, 0, 0, new CapitalAssort());
            bindBarChart(new CapitalAssort(), barChart, 0, 0);
        } else {
            // The two totals are passed on separately, and the pie divides by their sum.
            double buyTotal = capitalData.assort.getBuyTotal();
            double sellTotal = capitalData.assort.getSellTotal();
            bindPieChart(buyTotal + sellTotal, buyTotal, sellTotal, capitalData.assort);
            bindBarChart(capitalData.assort, barChart, buyTotal, sellTotal);
        }

        if (capitalData.flowLines == null) {
            bindFlowLine(null);
        } else {
            bindFlowLine(capitalData.flowLines);
        }

        if (capitalData.history == null) {
            bindHistoryChart(null, historyChart);
        } else {
            bindHistoryChart(capitalData.history, historyChart);
            bindHistorySums(capitalData.history);
        }


    }


    /**
     * A sum of -1 marks a missing value and is shown as "--". The color is changed only for values
     * other than 0 and -1, so those two keep the view's current text color. For example, a sum of
     * 1500 is formatted by formatMoney and colored by getChangeColor(1500).
     */
    private void bindHistorySums(CapitalHistory capitalData) {
        if (capitalData == null) return;
        if (capitalData.getSum20() == -1f) {
            sum20Text.setText("--");
        } else {
            sum20Text.setText(NumberFormatter.formatMoney(capitalData.getSum20()));
        }
        if (capitalData.getSum10() == -1f) {
            sum10Text.setText("--");
        } else {
            sum10Text.setText(NumberFormatter.formatMoney(capitalData.getSum10()));
        }
        if (capitalData.getSum5() == -1f) {
            sum5Text.setText("--");
        } else {
            sum5Text.setText(NumberFormatter.formatMoney(capitalData.getSum5()));
        }
        if (capitalData.getSum3() == -1f) {
            sum3Text.setText("--");
        } else {
            sum3Text.setText(NumberFormatter.formatMoney(capitalData.getSum3()));
        }

        if (capitalData.getSum20() != 0 && capitalData.getSum20() != -1f) {
            sum20Text.setTextColor(colorHelper.getChangeColor(capitalData.getSum20()));
        }
        if (capitalData.getSum10() != 0 && capitalData.getSum10() != -1f) {
            sum10Text.setTextColor(colorHelper.getChangeColor(capitalData.getSum10()));
        }
        if (capitalData.getSum5() != 0 && capitalData.getSum5() != -1f) {
            sum5Text.setTextColor(colorHelper.getChangeColor(capitalData.getSum5()));
        }
        if (capitalData.getSum3() != 0 && capitalData.getSum3() != -1f) {
            sum3Text.setTextColor(colorHelper.getChangeColor(capitalData.getSum3()));
        }
    }

    /**
     * A null history clears the chart. Otherwise each item becomes one bar with its MM-dd date as
     * label and its amount cast to float. Bar sizes are set on every call, including the null
     * case.
     */
    private void bindHistoryChart(CapitalHistory capitalData, CapitalHistoryBarChart barChart) {
        List<CapitalHistoryBarChart.BarData> entries = new ArrayList<>();
        if (capitalData == null) {
            barChart.setData(null);
        } else {
            // A new SimpleDateFormat is made on each call and formats in the device's default time
            // zone.
            SimpleDateFormat historyFormat = new SimpleDateFormat("MM-dd");
            List<CapitalHistory.CapitalHistoryItem> capHis = capitalData.getItmes();
            if (capHis != null && capHis.size() > 0) {
                for (int i = 0; i < capHis.size(); i++) {
                    String xValue = historyFormat.format(new Date(capHis.get(i).getTimestamp()));
                    CapitalHistoryBarChart.BarData data = new CapitalHistoryBarChart.BarData(xValue, (float) capHis.get(i).getAmout());
                    entries.add(data);
                }
            }

            barChart.setData(entries);
        }

        Context context = ThemeManager.getInstance().getContext();
        // Worked example: on a 375 px wide screen where 16 dp is 16 px, the width is (375 - 32) /
        // 34.25 = 343 / 34.25 ≈ 10.0 px per bar, and the gap is 0.75 × 10.0 ≈ 7.5 px.
        float barWidthDefault = (float) ((DensityUtil.getScreenWidth(context) - 2 * DensityUtil.dpToPx(context, 16)) / 34.25);
        barChart.setBarSpace((float) (0.75 * barWidthDefault));
        barChart.setBarWidth(barWidthDefault);
        // postInvalidate, unlike invalidate, can also be called from outside the UI thread.
        barChart.postInvalidate();

    }

    /**
     * The quote is set before the data, and refresh runs last so it draws with both; null data is
     * handed to the chart as is.
     */
    private void bindFlowLine(List<CapitalFlowLineChart.DataPoint> flowLines) {
        lineChart.setStock(quote);
        lineChart.setData(flowLines);
        lineChart.refresh();
    }

    /**
     * Each slice's share is its amount divided by flowTotal, the sum of the buy and sell totals.
     * Slices under 0.5 percent are dropped: a large-order sell of 1 with a flowTotal of 400 gives
     * 0.0025, that is 0.25 percent, and is removed. The center shows buy minus sell with two
     * decimals, colored by its sign. A suspended stock, or one where both totals are zero, gets
     * null data and a flat 0.00 center.
     */
    private void bindPieChart(double flowTotal, double buyTotal, double sellTotal, CapitalAssort flowAssort) {
        if (flowAssort == null || pieChart == null) return;
        if (!suspended && (buyTotal != 0 || buyTotal != 0 || sellTotal != 0)) {
            List<CapitalAssortPieChart.PieEntry2> entries = new ArrayList<>();
            entries.add(createPieItem(colorForFlowType("大单流出"), flowAssort.getSellLarge() / flowTotal, ""));
            entries.add(createPieItem(colorForFlowType("中单流出"), flowAssort.getSellMedium() / flowTotal, ""));
            entries.add(createPieItem(colorForFlowType("小单流出"), flowAssort.getSellSmall() / flowTotal, ""));
            entries.add(createPieItem(colorForFlowType("小单流入"), flowAssort.getBuySmall() / flowTotal, ""));
            entries.add(createPieItem(colorForFlowType("中单流入"), flowAssort.getBuyMedium() / flowTotal, ""));
            entries.add(createPieItem(colorForFlowType("大单流入"), flowAssort.getBuyLarge() / flowTotal, ""));
            // The loop reads a copy, so removing from entries does not shift the indices it is
            // walking.
            List<CapitalAssortPieChart.PieEntry2> tempEntries = new ArrayList<>(entries);
            for (int i = 0; i < tempEntries.size(); i++) {
                CapitalAssortPieChart.PieEntry2 item = tempEntries.get(i);
                if (item.percent * 100 < 0.5) {
                    entries.remove(item);
                }
            }
            double tempTotal = buyTotal - sellTotal;
            pieChart.setCenterText("净流入", NumberFormatter.formatFixed(tempTotal, 2), colorHelper.getChangeColor(tempTotal));
            pieChart.setChartData(entries);
        } else {
            pieChart.setChartData(null);
            pieChart.setCenterText("净流入", "0.00", colorHelper.getFlatColor());
        }

        // The text color and the redraw apply in both branches.
        pieChart.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_capital_assort_text_color, context.getTheme()));
        pieChart.invalidate();
    }

    /**
     * percent is a fraction, and the label built from it shows that fraction times 100.
     */
    private CapitalAssortPieChart.PieEntry2 createPieItem(int color, Double percent, String label) {
        CapitalAssortPieChart.PieEntry2 entry = new CapitalAssortPieChart.PieEntry2();
        entry.color = color;
        entry.percent = percent;
        entry.label = buildLabel(label, entry.percent, entry.color);
        return entry;
    }

    /**
     * The color span starts after label, so only the percent part is colored. Every call here
     * passes an empty label, so the whole text takes the slice color.
     */
    private CharSequence buildLabel(String label, double percent, int color) {
        StringBuilder builder = new StringBuilder();
        builder.append(label).append(NumberFormatter.formatPercentOrDash(percent * 100, 2));

        final Spannable spannable = new SpannableString(builder.toString());
        spannable.setSpan(new ForegroundColorSpan(color), label.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Buy bars are added as positive values and sell bars as negated ones, so a large sell of 30
     * becomes -30; a suspended stock gets six zero bars. Sizes scale with screen width against a
     * 375 px base: at 1080 px a bar is 1080 × 30 / 375 = 86.4 px wide with 57.6 px gaps.
     */
    private void bindBarChart(CapitalAssort assort, CapitalAssortBarChart chart, double buyTotal, double sellTotal) {
        List<CapitalAssortBarChart.BarEntry2> barEntries = new ArrayList<>();
        barEntries.add(new CapitalAssortBarChart.BarEntry2("大单", suspended ? 0 : assort.getBuyLarge(), colorForFlowType("大单流入")));
        barEntries.add(new CapitalAssortBarChart.BarEntry2("中单", suspended ? 0 : assort.getBuyMedium(), colorForFlowType("中单流入")));
        barEntries.add(new CapitalAssortBarChart.BarEntry2("小单", suspended ? 0 : assort.getBuySmall(), colorForFlowType("小单流入")));
        barEntries.add(new CapitalAssortBarChart.BarEntry2("大单", suspended ? 0 : -assort.getSellLarge(), colorForFlowType("大单流出")));
        barEntries.add(new CapitalAssortBarChart.BarEntry2("中单", suspended ? 0 : -assort.getSellMedium(), colorForFlowType("中单流出")));
        barEntries.add(new CapitalAssortBarChart.BarEntry2("小单", suspended ? 0 : -assort.getSellSmall(), colorForFlowType("小单流出")));

        Context context = ThemeManager.getInstance().getContext();
        float deviceScreen = DensityUtil.getScreenWidth(context);

        float defaultBarWidth = deviceScreen * 30 / 375;
        float defaultBarPace = deviceScreen * 20 / 375;

        barChart.setBarSidePace(defaultBarWidth);
        barChart.setBarWidth(defaultBarWidth);
        barChart.setBarSpace(defaultBarPace);
        barChart.setChartData(barEntries);
        barChart.invalidate();

        // The totals are written only here, so they change only when the bar chart is bound.
        bindTotals(buyTotal, sellTotal);
    }

    /**
     * For a suspended stock both totals show 0.00 in the theme text color. Otherwise a positive
     * total shows with two decimals, in the up color for buy and the down color for sell; a zero
     * or negative total shows 0.00 in the theme color.
     */
    private void bindTotals(double buyTotal, double sellTotal) {
        if (suspended) {
            buyTotalText.setText("0.00");
            sellTotalText.setText("0.00");
            buyTotalText.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_capital_assort_text_color, context.getTheme()));
            sellTotalText.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_capital_assort_text_color, context.getTheme()));
        } else {
            // String.format uses the device's default locale, which decides the decimal separator.
            buyTotalText.setText(buyTotal > 0 ? String.format("%.2f", buyTotal) : "0.00");
            buyTotalText.setTextColor(buyTotal > 0 ? colorHelper.getUpColor() : ResourceUtils.getThemeColor(R.attr.attr_capital_assort_text_color, context.getTheme()));
            sellTotalText.setText(sellTotal > 0 ? String.format("%.2f", sellTotal) : "0.00");
            sellTotalText.setTextColor(sellTotal > 0 ? colorHelper.getDownColor() : ResourceUtils.getThemeColor(R.attr.attr_capital_assort_text_color, context.getTheme()));
        }
    }

    // Colors of the flow types depend on the user's red/green stock color preference
    private int colorForFlowType(String flowType) {
        // The preference is read on every call, which means twelve reads per bind across the pie
        // and the bar chart. When the value is missing it defaults to the red-down-green-up value.
        try {
            String themePref = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
            boolean redDownGreenUp = themePref.equals(context.getString(R.string.value_red_down_green_up));

            // Both branches use the same six colors, with the inflow and outflow sets swapped.
            if (redDownGreenUp) {
                switch (flowType) {
                    case "大单流入":
                        return Color.parseColor("#07766E");
                    case "中单流入":
                        return Color.parseColor("#018F56");
                    case "小单流入":
                        return Color.parseColor("#04B233");
                    case "大单流出":
                        return Color.parseColor("#CF0004");
                    case "中单流出":
                        return Color.parseColor("#F0191D");
                    case "小单流出":
                        return Color.parseColor("#FF4044");
                    default:
                        break;
                }
            } else {
                switch (flowType) {
                    case "大单流入":
                        return Color.parseColor("#CF0004");
                    case "中单流入":
                        return Color.parseColor("#F0191D");
                    case "小单流入":
                        return Color.parseColor("#FF4044");
                    case "大单流出":
                        return Color.parseColor("#07766E");
                    case "中单流出":
                        return Color.parseColor("#018F56");
                    case "小单流出":
                        return Color.parseColor("#04B233");
                    default:
                        break;
                }
            }
        }catch (Exception exception){
            // Any exception here, like any flow type not listed above, falls through to the
            // fallback color below.
            exception.printStackTrace();
        }

        return Color.parseColor("#666666");
    }

}
