/*
 * Full-screen landscape activity that shows a large valuation chart for one index item passed in
 * the intent. onCreate reads the item, period and chart type, binds views, fills the header and
 * builds the chart, then renders a cached Growth for the period or calls loadData. loadData sends
 * the request through DjRequestUtil, stores the parsed Growth in one of three per-period fields
 * and hands it to renderGrowth. renderGrowth fills the threshold labels and feeds a single
 * ChartSeries to the adapter. Period tabs reuse a cached Growth when one exists, and the chart's
 * point listener switches between the touch readout and the threshold labels.
 */
package com.sollenex.android.index;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.index.adapter.ChartAdapter;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.views.ChartView;
import com.sollenex.android.stock.fund.FundChart.ChartSeries;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaBigChartActivity extends BaseActivity {

    final String evaDetailKey = "eva_detail";
    StockColorScheme appUtil = StockColorScheme.getInstance();
    /**
     * Must be present in the intent: onCreate reads its index_code straight away, and the header,
     * URL and tracking all use it.
     */
    IndexEvaRankRsp.ItemsBean item;
    /**
     * Period currently shown; the tab listeners and loadData overwrite it, and the initial tab
     * highlight is chosen from it.
     */
    private String selectYear = "";
    private String chartType = "";
    String indexCode;
    /**
     * Per-period caches of parsed responses, filled only in loadData's success callback. Switching
     * back to a tab renders from these without a new request; they last only as long as this
     * activity instance.
     */
    private Growth growthThreeYear;
    private Growth growthFiveYear;
    private Growth growthTenYear;
    @BindView(R.id.tv_changce)
    DINTextView tvChance;
    @BindView(R.id.tv_mid)
    DINTextView tvMid;
    @BindView(R.id.tv_danger)
    DINTextView tvDanger;
    @BindView(R.id.fd_name)
    AutoResizeTextView fdName;
    @BindView(R.id.fd_code)
    DINTextView fdCode;
    @BindView(R.id.fd_time)
    DINTextView fdTime;
    @BindView(R.id.tv_pe)
    DINTextView tvPe;
    @BindView(R.id.tv_type)
    DINTextView tvType;
    @BindView(R.id.fd_chart)
    FrameLayout fdChart;
    @BindView(R.id.touch_container)
    LinearLayout touchContainer;
    @BindView(R.id.tv_touch_value_name)
    TextView tvTouchValueName;
    @BindView(R.id.tv_x)
    DINTextView tvX;
    @BindView(R.id.tv_y)
    DINTextView tvY;
    /**
     * Holds the theme attributes read in initPeriodTabsAndPointListener; index 3 is the tab
     * background and index 5 the tab text colour list. It is recycled at the end of that method
     * and must not be read afterwards.
     */
    public TypedArray styleAttrs;
    @BindView(R.id.tv_thr)
    TextView tvThr;
    @BindView(R.id.tv_five)
    TextView tvFive;
    @BindView(R.id.tv_ten)
    TextView tvTen;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.label_container)
    LinearLayout labelContainer;
    @BindView(R.id.cycle_container)
    LinearLayout cycleContainer;
    @BindView(R.id.load_more_progress)
    ProgressBar loadMoreProgress;
    /**
     * Built in code in initChart rather than bound by ButterKnife, so it is null until initChart
     * runs.
     */
    private ChartView chartView;
    ChartAdapter adapter;
    @Override
    protected void applyTheme() {
        // Chooses the night or day style from ThemeManager's current mode.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because a
        // window feature must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        disableSwipeBack();
        item = (IndexEvaRankRsp.ItemsBean) getIntent().getParcelableExtra("eva_detail_data_key");
        selectYear = getIntent().getStringExtra("select_year");
        chartType = getIntent().getStringExtra("eva_detail_chart_type");
        indexCode = item.index_code;
        // The layout must be set before ButterKnife.bind, or the annotated fields would find no
        // views.
        setContentView(R.layout.eva_big_chart);
        ButterKnife.bind(this);
        // The order matters: initHeader needs the bound views and item, and initChart creates
        // chartView and adapter, which loadData and renderGrowth both use.
        initHeader();
        initChart();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On a fresh instance all three cache fields are still null here, so each branch reaches
        // loadData with the intent's period. A period that matches none of the compared strings
        // loads nothing until a tab is tapped.
        if (selectYear.equals("")) {
            if (growthThreeYear != null) {
                renderGrowth(growthThreeYear);
            } else {
                loadData(chartType, selectYear);
            }
        } else if (selectYear.equals("")) {
            if (growthFiveYear != null) {
                renderGrowth(growthFiveYear);
            } else {
                loadData(chartType, selectYear);
            }
        } else if (selectYear.equals("all")) {
            if (growthTenYear != null) {
                renderGrowth(growthTenYear);
            } else {
                loadData(chartType, selectYear);
            }
        }
    }

    private void initHeader() {
        fdName.setText(item.name);
        fdCode.setText(item.index_code);
        String value = "";
        // Picks the metric label and value from chartType. The ROE value is scaled by 100 and
        // given a % suffix, so 0.1534 is formatted from 15.34. A type that matches no branch
        // leaves the value text blank.
        if (chartType.equals("")) {
            tvType.setText("");
            value = NumberFormatter.formatFixed(item.pe, 2);
        } else if (chartType.equals("")) {
            tvType.setText("");
            value = NumberFormatter.formatFixed(item.pb, 2);
        } else if (chartType.equals("")) {
            tvType.setText("");
            value = NumberFormatter.formatFixed(item.roe * 100, 2) + "%";
        }
        tvPe.setText(value);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // item.ts is read as epoch milliseconds and formatted in the device's default time zone.
        String timeStr = sdf.format(new Date(item.ts));
        fdTime.setText("" + timeStr);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initChart() {
        // The chart view must exist before the next call, because that call assigns its
        // pointListener.
        chartView = new ChartView(this);
        initPeriodTabsAndPointListener();
        final FrameLayout.LayoutParams chartLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chartLp.topMargin = (int) DensityUtil2.dp(this, 0);
        // The top margin is zero, and 5dp on each side leaves a gap between the chart and the
        // container edge.
        chartLp.leftMargin = chartLp.rightMargin = (int) DensityUtil2.dp(this, 5);
        // 5 is padding between chart component to the margin.
        fdChart.addView(chartView, chartLp);

        // The adapter is attached after the view is added; renderGrowth later pushes values into
        // it and calls chartView.refresh.
        adapter = new ChartAdapter(this);
        chartView.setAdapter(adapter);

    }

    void initPeriodTabsAndPointListener() {
        styleAttrs = getTheme()
                .obtainStyledAttributes(new int[]{
                        R.attr.attr_chart_border_color,
                        R.attr.attr_chart_split_color,
                        R.attr.attr_chart_text_color,
                        R.attr.attr_chart_period_selected_bg_unify,
                        //内容字体
                        R.attr.attr_text_level1_color,
                        R.attr.attr_chart_tab_text_color,
                });
        // getResourceId returns 0 when the theme does not define the attribute, so all three tabs
        // share the same background and text colour resources.
        tvThr.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvThr.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));

        tvFive.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvFive.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        tvTen.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvTen.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        // Positions 1, 2 and 3 map to the tvThr, tvFive and tvTen tabs; highlightPeriodTab also
        // clears the other two.
        if (selectYear.equals("")) {
            highlightPeriodTab(1);
        } else if (selectYear.equals("")) {
            highlightPeriodTab(2);
        } else if (selectYear.equals("all")) {
            highlightPeriodTab(3);
        }
        if (selectYear.equals("all")) {
            tvTen.setSelected(true);
            tvTen.setTypeface(null, Typeface.BOLD);
        } else if (selectYear.equals("")) {
            tvFive.setSelected(true);
            tvFive.setTypeface(null, Typeface.BOLD);
        } else if (selectYear.equals("")) {
            tvThr.setSelected(true);
            tvThr.setTypeface(null, Typeface.BOLD);
        }
        // Each tab listener records the period, highlights itself, then renders the cached Growth
        // for that period or requests it. The ten-year tab always requests "all".
        tvTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear = "all";
                highlightPeriodTab(3);

                if (growthTenYear != null) {
                    renderGrowth(growthTenYear);
                } else {
                    loadData(chartType, "all");
                }
            }
        });
        tvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear = "";
                highlightPeriodTab(2);

                if (growthFiveYear != null) {
                    renderGrowth(growthFiveYear);
                } else {
                    loadData(chartType, "");
                }
            }
        });
        tvThr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightPeriodTab(1);

                selectYear = "";
                if (growthThreeYear != null) {
                    renderGrowth(growthThreeYear);
                } else {
                    loadData(chartType, "");
                }
            }
        });
        // On a touch, the readout is shown and the labels become INVISIBLE, which keeps their
        // layout space. Otherwise the readout is GONE and the labels come back only for a
        // chartType that passes the check.
        chartView.pointListener = new ChartView.PointListener() {
            @Override
            public void onPointDetailChanged(String name, String value, double trend, String name2, double value2, boolean isTouchChart) {
                if (isTouchChart) {
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.INVISIBLE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    if (!chartType.equals("")) {
                        labelContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPointChanged(String x, String y) {
                tvX.setText(x);
                String curType = "";
                if (chartType.equals("")) {
                    curType = "";
                } else if (chartType.equals("")) {
                    curType = "";
                } else if (chartType.equals("")) {
                    curType = "";
                }
                tvY.setText(y);
                tvTouchValueName.setText(curType);
            }
        };
        // Recycled only after every getResourceId call above; the listeners never read styleAttrs,
        // so they are unaffected.
        styleAttrs.recycle();
    }

    /**
     * Highlights the period tab at the given position and resets the others.
     *
     * @param position 1, 2 or 3 for the three period tabs.
     */
    private void highlightPeriodTab(int position) {
        // A position outside 1 to 3 leaves all tabs unchanged.
        switch (position) {
            case 1:
                tvThr.setSelected(true);
                tvThr.setTypeface(null, Typeface.BOLD);

                tvFive.setSelected(false);
                tvFive.setTypeface(null, Typeface.NORMAL);
                tvTen.setSelected(false);
                tvTen.setTypeface(null, Typeface.NORMAL);

                break;
            case 2:
                tvThr.setSelected(false);
                tvThr.setTypeface(null, Typeface.NORMAL);

                tvFive.setSelected(true);
                tvFive.setTypeface(null, Typeface.BOLD);

                tvTen.setSelected(false);
                tvTen.setTypeface(null, Typeface.NORMAL);
                break;
            case 3:
                tvThr.setSelected(false);
                tvThr.setTypeface(null, Typeface.NORMAL);

                tvFive.setSelected(false);
                tvFive.setTypeface(null, Typeface.NORMAL);
                tvTen.setSelected(true);
                tvTen.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    private void loadData(String type, final String year) {
        // The spinner shown here is hidden by renderGrowth or onFailure.
        showLoading();
        selectYear = year;
        String url = "";
        // The branch for chartType sets the chart's percent mode and, for the ROE branch, a scale
        // and a multiplier of 100 that match the ×100 display in the header.
        if (type.equals("")) {
            chartView.setPercent(false);
            url = "";
        } else if (type.equals("")) {
            chartView.setPercent(false);
            url = "";
        } else if (type.equals("")) {
            chartView.setPercent(true);
            chartView.setScale(13.5);
            chartView.setMultiple(100);
            url = "";
        }
        // The chosen URL is used as a format string and filled with the index code and the
        // requested period.
        DjRequestUtil.send(String.format(url, item.index_code, year), "", null, new DjRequestUtil.DjCallback() {

            @Override
            public void onSuccess(JsonElement json) {
                // Only a JSON object with a data member is parsed. The result is cached under the
                // year captured for this call, not the current selectYear, so a response that
                // arrives after a tab switch still goes to its own period slot.
                if (json != null && json.isJsonObject()) {

                    JsonObject obj = json.getAsJsonObject();

                    if (obj.has("data")) {
                        JsonObject data = obj.get("data").getAsJsonObject();
                        Growth growth = new Gson().fromJson(data, Growth.class);
                        if (year.equals("")) {
                            growthThreeYear = growth;
                        } else if (year.equals("")) {
                            growthFiveYear = growth;
                        } else if (year.equals("all")) {
                            growthTenYear = growth;
                        }
                        renderGrowth(growth);
                    }
                }
            }

            @Override
            public void onFailure() {
                // Nothing is cached on failure, so tapping the same tab again sends a new request.
                hideLoading();
                ToastUtil.show(R.string.net_error);
            }
        }, this);
        // Logged once each time a request is sent, whatever its outcome; cached renders log
        // nothing.
        TrackEvent event = new TrackEvent(1600, 100);
        event.addParam("symbol", "" + item.index_code);
        event.addParam("type", "fund");
        EventTracker.track(event);
    }

    private void renderGrowth(Growth growth) {
        // A null Growth clears the chart and stops the spinner without touching the labels.
        if (growth == null) {
            adapter.setValues((List<ChartSeries>) null);
            chartView.refresh();
            hideLoading();
            return;
        }
        List<Growth.HorizontalLinesBean> horizontalLines = growth.horizontalLinesBeans;
        // Lines are matched by position to tvChance, tvMid and tvDanger, and any beyond the third
        // are ignored. Color.parseColor throws IllegalArgumentException for a colour string it
        // cannot parse.
        if (horizontalLines != null && horizontalLines.size() != 0) {
            labelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < horizontalLines.size(); i++) {
                final Growth.HorizontalLinesBean line = horizontalLines.get(i);
                switch (i) {
                    case 0:
                        tvChance.setText(line.lineName + "" + NumberFormatter.formatFixed(line.lineValue.doubleValue(), 2));
                        tvChance.setTextColor(Color.parseColor(line.lineColor));
                        break;
                    case 1:
                        tvMid.setText(line.lineName + "" + NumberFormatter.formatFixed(line.lineValue.doubleValue(), 2));
                        tvMid.setTextColor(Color.parseColor(line.lineColor));
                        break;
                    case 2:
                        tvDanger.setText(line.lineName + "" + NumberFormatter.formatFixed(line.lineValue.doubleValue(), 2));
                        tvDanger.setTextColor(Color.parseColor(line.lineColor));
                        break;
                }
            }
        } else {
            // These cleared values are replaced a few steps later by setValues(result).
            adapter.setValues((List<ChartSeries>) null);
            labelContainer.setVisibility(View.INVISIBLE);
        }

        int size = 0;
        // The list chosen by chartType must be non-null, since its size is read directly. A type
        // that matches no branch leaves size at 0 and an empty series.
        if (chartType.equals("")) {
            size = growth.indexEvaPeGrowthsBeans.size();
        } else if (chartType.equals("")) {
            size = growth.indexEvaPbGrowthsBeans.size();
        } else if (chartType.equals("")) {
            size = growth.indexEvaRoeGrowthsBeans.size();
        }
        // The array has length 1, so only the i == 0 branches run: chart_line_color at stroke
        // width 2.
        ChartSeries[] series = new ChartSeries[1];
        SimpleDateFormat sdf;
        for (int i = 0; i < series.length; i++) {
            series[i] = new ChartSeries();
            if (i == 0) {
                series[i].color = getResources().getColor(R.color.chart_line_color);
            } else {
                series[i].color = getResources().getColor(R.color.chart_average_color);
            }
            if (i == 0) {
                series[i].strokeWidth = 2;
            } else {
                series[i].strokeWidth = 2;
            }
            // Presized to the point count so the loop below adds without growing the list.
            series[i].values = new ArrayList<>(size);
            series[i].name = "";
        }

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Each point becomes a yyyy-MM-dd label from its ts in milliseconds. Its metric value goes
        // into both values and secondaryValues, so the two lists stay the same length as labels.
        for (int i = 0; i < size; i++) {
            String date = "";
            double value = 0d;
            if (chartType.equals("")) {
                final Growth.IndexEvaPeGrowthsBean bean = growth.indexEvaPeGrowthsBeans.get(i);
                date = sdf.format(new Date(bean.ts));
                value = bean.pe;
            } else if (chartType.equals("")) {
                final Growth.IndexEvaPbGrowthsBean pbBean = growth.indexEvaPbGrowthsBeans.get(i);
                date = sdf.format(new Date(pbBean.ts));
                value = pbBean.pb;
            } else if (chartType.equals("")) {
                final Growth.IndexEvaRoeGrowthsBean roeBean = growth.indexEvaRoeGrowthsBeans.get(i);
                date = sdf.format(new Date(roeBean.ts));
                value = roeBean.roe;
            }
            series[0].secondaryValues.add(value);
            series[0].labels.add(date);
            series[0].values.add(value);
        }
        ArrayList<ChartSeries> result = new ArrayList<>();
        for (int i = 0; i < series.length; i++) {
            result.add(series[i]);
        }
        // Passed even when null or empty, so the adapter sees the lines of the Growth now being
        // shown.
        adapter.setHorizontalLines(growth.horizontalLinesBeans);
        adapter.setValues(result);

        try {
            // Axis labels are the first and last dates; with 250 points these are labels[0] and
            // labels[249]. With no points, get(0) throws and the catch blanks both labels.
            adapter.setLabels(series[0].labels.get(0), series[0].labels.get(series[0].labels.size() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            adapter.setLabels("", "");
        }
        // Refresh runs only after the lines, values and labels are all set, so the chart draws a
        // consistent state.
        chartView.refresh();

        hideLoading();
    }

    private void showLoading() {
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadMoreProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 27 (O_MR1) and above, landscape is requested again each time the activity
        // resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 27 and above, portrait is requested when the activity pauses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
