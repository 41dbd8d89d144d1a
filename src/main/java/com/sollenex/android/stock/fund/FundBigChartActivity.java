/*
 * Displays one fund's growth chart full screen, with a header showing the fund's code, name,
 * latest net value, daily change and date, plus period tabs. onCreate reads the FundDetail passed
 * in the intent and fills the header. It then builds the chart view and its overlay header through
 * addChartView, and starts a 30-day loadGrowth. Each tab goes through selectPeriod, which restyles
 * the tabs and fetches again. A successful response becomes a Growth; showGrowth turns it into up
 * to three ChartSeries for the shared chartAdapter, sets the income labels and redraws chartView.
 */
package com.sollenex.android.stock.fund;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AppSettings;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.common.model.fund.Growth;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fund.FundChart.FundChartView;
import com.sollenex.android.stock.fund.FundChart.ChartSeries;
import com.sollenex.android.stockchart.util.ChartUtil;

import java.util.ArrayList;
import java.util.List;

public class FundBigChartActivity extends BaseActivity {
    FundFragment.ChartAdapter chartAdapter;
    FundChartView chartView;
    FrameLayout chartContainer;
    View contentView;
    TextView nameView;
    TextView gainView;
    TextView timeView;
    View closeView;
    String fundCode;
    FundDetail fundDetail;
    public TypedArray styleAttrs;
    TextView monthTab;
    TextView threeMonthTab;
    TextView halfYearTab;
    TextView yearTab;
    TextView primaryIncomeView;
    TextView secondaryIncomeView;
    View label2Container;
    View label1Container;
    final String tag = "fund";
    StockColorScheme colorUtil = StockColorScheme.getInstance();

    @Override
    protected void applyTheme() {
        // The chart colors and tab backgrounds that initTabs resolves through getTheme() come from
        // whichever of these two themes is active.
        if (AppSettings.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            setTheme(R.style.SNB_Theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The intent must carry a FundDetail under this key; its fd_code is stored in fundCode and
        // reused by every later loadGrowth call.
        fundDetail = getIntent().getParcelableExtra("rank_detail_data_key");
        fundCode = fundDetail.fd_code;

        contentView = LayoutInflater.from(this).inflate(R.layout.fund_big_chart, null);
        initTabs(contentView);
        chartContainer = (FrameLayout) contentView.findViewById(R.id.fd_chart);
        TextView code = (TextView) contentView.findViewById(R.id.fd_code);
        nameView = (TextView) contentView.findViewById(R.id.fd_name);
        code.setText("F:" + fundDetail.fd_code);
        nameView.setText(fundDetail.fd_name);
        gainView = (TextView) contentView.findViewById(R.id.fd_gain);
        // Both fields are strings parsed with Double.valueOf, so a non-numeric value throws here.
        // For example, gain 1.234 with nav 1.5 displays "1.5000 (+1.23%)". A zero or negative gain
        // gets no "+", and a negative gain keeps its own minus sign.
        double gain = Double.valueOf(fundDetail.fund_derived.nav_grtd);
        double nav = Double.valueOf(fundDetail.fund_derived.unit_nav);
        gainView.setTextColor(colorUtil.getChangeColor(gain));
        String symbol = "";
        if (gain > 0) {
            symbol = "+";
        }
        gainView.setText(String.format("%.4f", nav) + " (" + symbol +  String.format("%.2f", gain) +"%)");
        timeView = (TextView) contentView.findViewById(R.id.fd_time);
        timeView.setText("时间：" + fundDetail.fund_derived.end_date);
        closeView = contentView.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundBigChartActivity.this.finish();
            }
        });

        // Must run before loadGrowth, because showGrowth uses chartAdapter and chartView and the
        // income views created in setupChartHeader.
        addChartView();

        // The full-screen flag is set before setContentView, so the layout is attached to a window
        // that already hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(contentView);

        // The first load uses 30 days, matching the month tab that initTabs marks selected.
        loadGrowth(30);

        disableSwipeBack();
    }

    /**
     * setupChartHeader adds the header to chartContainer first, then the chart is added over it.
     * The chart's 22dp top margin leaves the header's strip uncovered, since FrameLayout draws
     * later children on top.
     */
    void addChartView() {
        chartView = new FundChartView(this);
        setupChartHeader();

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.topMargin = (int) ChartUtil.dp2px(this, 22);
        lp1.leftMargin = (int) ChartUtil.dp2px(this, 5);
        lp1.rightMargin = (int) ChartUtil.dp2px(this, 5);
        chartContainer.addView(chartView, lp1);

        // The adapter is the only path by which showGrowth hands series and the date range to the
        // chart.
        chartAdapter = new FundFragment.ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
    }

    void initTabs(View view) {
        // Only indices 3 (selected-period background) and 5 (tab text color state list) of this
        // array are read below. getResourceId returns the default 0 if the theme does not define
        // the attribute.
        styleAttrs = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_border_color, R.attr.attr_chart_split_color, R.attr.attr_chart_text_color, R.attr.attr_chart_period_selected_bg, R.attr.attr_text_level1_color, R.attr.attr_chart_tab_text_color});
        monthTab = (TextView) view.findViewById(R.id.month);
        monthTab.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        monthTab.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        threeMonthTab = (TextView) view.findViewById(R.id.three_month);
        threeMonthTab.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        threeMonthTab.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        halfYearTab = (TextView) view.findViewById(R.id.half_year);
        halfYearTab.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        halfYearTab.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        yearTab = (TextView) view.findViewById(R.id.year);
        yearTab.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        yearTab.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));

        // The month tab starts selected and bold to match the initial loadGrowth(30) in onCreate.
        monthTab.setSelected(true);
        monthTab.setTypeface(null, Typeface.BOLD);
        monthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(30);
            }
        });

        threeMonthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(90);
            }
        });

        halfYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(180);
            }
        });

        yearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(360);
            }
        });

        // Recycled only after every read above; the TypedArray must not be read after this point.
        styleAttrs.recycle();
    }

    /**
     * Shows the last value of each of the first two series as a percentage: a final value of
     * 0.0523 is multiplied by 100 and shown as "5.23%". A third series is drawn on the chart but
     * gets no label. With only one series, the second label is hidden and reset to "--" in the
     * neutral color.
     */
    void updateIncome(List<ChartSeries> lines) {
        if (lines == null || lines.size() == 0) {
            return;
        }

        ChartSeries primaryLine = lines.get(0);
        double primaryIncome = primaryLine.values.get(primaryLine.values.size() - 1) * 100;
        primaryIncomeView.setTextColor(colorUtil.getChangeColor(primaryIncome));
        primaryIncomeView.setText(String.format("%.2f", primaryIncome) + "%");

        if (lines.size() < 2) {
            label2Container.setVisibility(View.GONE);
            secondaryIncomeView.setTextColor(colorUtil.getChangeColor(0));
            secondaryIncomeView.setText("--");
        } else {
            label2Container.setVisibility(View.VISIBLE);
            ChartSeries secondaryLine = lines.get(1);
            ((TextView)label2Container.findViewById(R.id.tv_label2_title)).setText(secondaryLine.name + " ");
            double secondaryIncome = secondaryLine.values.get(secondaryLine.values.size() - 1) * 100;
            secondaryIncomeView.setTextColor(colorUtil.getChangeColor(secondaryIncome));
            secondaryIncomeView.setText(String.format("%.2f", secondaryIncome) + "%");
        }

    }

    /**
     * Exactly one of the four tabs ends up selected and bold. A day value outside 30/90/180/360
     * leaves the tab styles unchanged but still triggers a fetch.
     */
    void selectPeriod(int day) {
        switch (day) {
            case 30:
                monthTab.setSelected(true);
                monthTab.setTypeface(null, Typeface.BOLD);
                threeMonthTab.setSelected(false);
                threeMonthTab.setTypeface(null, Typeface.NORMAL);
                halfYearTab.setSelected(false);
                halfYearTab.setTypeface(null, Typeface.NORMAL);
                yearTab.setSelected(false);
                yearTab.setTypeface(null, Typeface.NORMAL);
                break;
            case 90:
                monthTab.setSelected(false);
                monthTab.setTypeface(null, Typeface.NORMAL);
                threeMonthTab.setSelected(true);
                threeMonthTab.setTypeface(null, Typeface.BOLD);
                halfYearTab.setSelected(false);
                halfYearTab.setTypeface(null, Typeface.NORMAL);
                yearTab.setSelected(false);
                yearTab.setTypeface(null, Typeface.NORMAL);
                break;
            case 180:
                monthTab.setSelected(false);
                monthTab.setTypeface(null, Typeface.NORMAL);
                threeMonthTab.setSelected(false);
                threeMonthTab.setTypeface(null, Typeface.NORMAL);
                halfYearTab.setSelected(true);
                halfYearTab.setTypeface(null, Typeface.BOLD);
                yearTab.setSelected(false);
                yearTab.setTypeface(null, Typeface.NORMAL);
                break;
            case 360:
                monthTab.setSelected(false);
                monthTab.setTypeface(null, Typeface.NORMAL);
                threeMonthTab.setSelected(false);
                threeMonthTab.setTypeface(null, Typeface.NORMAL);
                halfYearTab.setSelected(false);
                halfYearTab.setTypeface(null, Typeface.NORMAL);
                yearTab.setSelected(true);
                yearTab.setTypeface(null, Typeface.BOLD);
                break;
        }

        // Every call fetches again, even when the tapped tab was already selected.
        loadGrowth(day);
    }


    @Override
    protected void setStatusBarMode(boolean darkMode) {
    }

    /**
     * Keeps references to the income views for updateIncome and showGrowth, then adds the header
     * to chartContainer before addChartView adds the chart.
     */
    void setupChartHeader() {
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.fund_big_chart_top, chartContainer, false);

        primaryIncomeView = (TextView) headerView.findViewById(R.id.tv_label1_income);
        secondaryIncomeView = (TextView) headerView.findViewById(R.id.tv_label2_income);
        label2Container = headerView.findViewById(R.id.label2_container);
        label1Container = headerView.findViewById(R.id.label1_container);

        final TextView timeText = (TextView) headerView.findViewById(R.id.time);
        final TextView navText = (TextView) headerView.findViewById(R.id.nav);
        final TextView productText = (TextView) headerView.findViewById(R.id.product);
        final TextView hs300Text = (TextView) headerView.findViewById(R.id.hs300);
        headerView.findViewById(R.id.cycle_container);
        final View labelContainer = headerView.findViewById(R.id.label_container);
        final View touchContainer = headerView.findViewById(R.id.touch_container);
        chartContainer.addView(headerView);

        // While a point is touched (touchCommit true), the touch container replaces the label
        // container and shows that point's date, net value and change; hs300Text is hidden. When
        // touchCommit is false, the income labels are shown again.
        chartView.pointSelectListener = new FundChartView.OnPointSelectListener() {
            @Override
            public void onPointSelected(String date, String nav, double netAsset, String hs300, double hsAsset, boolean touchCommit) {
                if (touchCommit) {
                    timeText.setText(date);
                    navText.setText("净值" + " " + nav);
                    if (Double.isNaN(netAsset)) {
                        productText.setText("涨幅" + " " + "--");
                    }else{
                        // For example, 2.5 becomes "+2.50%" and -1.2 becomes "-1.20%"; a NaN value
                        // takes the branch above and shows "--".
                        String productStr = netAsset > 0 ? "+" + String.format("%.2f", netAsset) + "%" : String.format("%.2f", netAsset) + "%";
                        SpannableString productTextStr = new SpannableString("涨幅"  + " " + productStr);
                        // The span covers only the number part, located by indexOf, so only the
                        // figure takes the up/down color and the label before it keeps the default
                        // color.
                        productTextStr.setSpan(new ForegroundColorSpan(colorUtil.getChangeColor(netAsset)), productTextStr.toString().indexOf(productStr), productTextStr.toString().indexOf(productStr) + productStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        productText.setText(productTextStr);
                    }
                    hs300Text.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);
                } else {

                    labelContainer.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Only a response whose result_code is 0 is parsed and drawn. Any other code is ignored, and a
     * failure is only logged, so in both cases the chart keeps whatever it showed before.
     */
    private void loadGrowth(int day) {
        getHttpService().fetchGrowth(fundCode, day, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if(jsonObject.has("result_code") && jsonObject.get("result_code").getAsInt() == 0){
                    Growth growth =  GsonUtil.getInstance().fromJson(jsonObject.get("data").getAsJsonObject(), Growth.class);
                    showGrowth(growth);
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                Logger2.debug(tag, error.getLocalizedMessage() +":1");

            }
        });
    }

    /**
     * Converts the Growth payload into chart series. Each record in fundNavGrowth is one point,
     * and each entry of growthLines names the JSON key its series reads from every record.
     */
    public void showGrowth(Growth growth){
        // With no records or no line definitions, the adapter gets null lines, both income labels
        // show "--" in the neutral color, and the chart is redrawn empty.
        if(growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0 ||
            growth.growthLines == null || growth.growthLines.length == 0){
            chartAdapter.setLines((List<ChartSeries>) null);
            primaryIncomeView.setTextColor(colorUtil.getChangeColor(0));
            primaryIncomeView.setText("--");
            secondaryIncomeView.setTextColor(colorUtil.getChangeColor(0));
            secondaryIncomeView.setText("--");
            Logger2.debug(tag, "has not data");
            chartView.updateChart();
            return;
        }

        // at most three growth lines are drawn
        int size = 3;
        // size is min(3, growthLines.length): five line definitions give 3 series, two give 2.
        if(growth.growthLines.length <= 3){
            size = growth.growthLines.length;
        }
        int allRecordsCount = growth.fundNavGrowth.length;

        // The first series uses the main chart line color and all later ones the average-line
        // color.
        ChartSeries[] lines = new ChartSeries[size];
        for (int j = 0; j < size; j++) {
            lines[j] = new ChartSeries();
            if(j == 0){
                lines[j].color = getResources().getColor(R.color.chart_line_color);
            } else{
                lines[j].color = getResources().getColor(R.color.chart_average_color);
            }

            if(j == 0){
                lines[j].strokeWidth = 2;
            } else {
                lines[j].strokeWidth = 2;
            }
            lines[j].values = (new ArrayList<>(allRecordsCount));
            lines[j].name = growth.growthLines[j].lineName;
        }

        // For each record, every series appends its own lineKey value. A missing or unparsable
        // value becomes 0.0, so values always holds exactly one entry per record. The date, nav
        // and percentage fields are appended to every series only when present and convertible. A
        // percentage of 3.5 is stored as 0.035.
        for (int i = 0; i < allRecordsCount; i++) {
            JsonObject recordJson = growth.fundNavGrowth[i];
            for (int j = 0; j < size; j++) {
                JsonElement growthEl = recordJson.get(growth.growthLines[j].lineKey);
                JsonElement dateEl = recordJson.get("date");
                JsonElement navEl = recordJson.get("nav");
                JsonElement productEl = recordJson.get("percentage");

                if (growthEl != null) {
                    try{
                        lines[j].values.add(growthEl.getAsDouble());
                    } catch (Exception e){
                        lines[j].values.add(0.0);
                    }
                } else {
                    lines[j].values.add(0.0);
                }

                if (dateEl != null) {
                    try {
                        lines[j].labels.add(dateEl.getAsString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (navEl != null) {
                    try {
                        lines[j].secondaryLabels.add(navEl.getAsString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (productEl != null) {
                    try {
                        lines[j].secondaryValues.add(productEl.getAsDouble() / 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        List<ChartSeries> lineList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            lineList.add(lines[i]);
        }

        // The same list feeds both the chart and the income labels, so the label figures are the
        // last plotted values.
        chartAdapter.setLines(lineList);
        updateIncome(lineList);

        // The range runs from the first record's date to the last record's date. Any failure
        // reading either date falls back to two empty strings.
        try {
            chartAdapter.setDateRange(growth.fundNavGrowth[0].get("date").getAsString(), 
                    growth.fundNavGrowth[allRecordsCount-1].get("date").getAsString());
        } catch (Exception e){
            chartAdapter.setDateRange("", "");
        }

        // Redrawn only after the adapter holds the new lines and date range.
        chartView.updateChart();
    }

}
