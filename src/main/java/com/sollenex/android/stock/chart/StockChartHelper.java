/*
 * Fills an MPAndroidChart CombinedChart with bars on the left axis and lines on the right axis,
 * then styles it with no touch interaction, no axis labels and a custom legend. setData takes one
 * bar series and one line series; setMultiData takes grouped bar rows and lines placed over the
 * second bar of each group. Both first fix the x range with setXLabels, build the data sets
 * against that range, record value extremes in the min and max fields, and only then call
 * applyChartStyle, which turns those extremes into axis ranges. setColors and setLabels must be
 * called before either.
 */
package com.sollenex.android.stock.chart;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 为 CombinedChart 配置柱状图与折线图的数据及样式。
 */

public class StockChartHelper {

    /**
     * Legend colours and labels; configureLegend reads index 0 and index 1 of each.
     */
    private List<Integer> colors;
    private List<String> labels;
    private CombinedChart chart;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;
    /**
     * X positions of the second grouped bar set, filled by setMultiData and read by
     * createMultiLineData to place line points over those bars.
     */
    private ArrayList<Float> barValues;

    /**
     * Caches the chart's axes; xAxis is the same object setXLabels configures, so the create
     * methods read the range it set.
     */
    public StockChartHelper(CombinedChart chart) {
        this.chart = chart;
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        xAxis = chart.getXAxis();
    }

    /**
     * Bar value extremes that drive the left-axis range; an all-null series leaves the values from
     * the previous call in place.
     */
    private float minValue = 0f;
    private float maxValue = 0f;

    /**
     * Line value extremes that drive the right-axis range, kept the same way when a new series has
     * no non-null value.
     */
    private float rightMin = 0f;
    private float rightMax = 0f;

    /**
     * Per-row extremes used by setMultiData: barMin and barMax come from bar row 0, lineMin and
     * lineMax from bar row 1. They start at 0 and are merged into minValue and maxValue.
     */
    private float barMin;
    private float lineMin;

    private float barMax;
    private float lineMax;

    /**
     * Must run after chart.setData and after the min and max fields are filled, because both axis
     * ranges are computed from those fields here.
     */
    private void applyChartStyle() {
        chart.getDescription().setEnabled(false);

        // Bars are drawn first so line points and circles stay on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
        });
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);//双击缩放
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);

        chart.setDrawBorders(false);
        configureLegend();

        // The right axis is hidden, but the line sets depend on it, so its range still decides
        // where line points sit vertically.
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        // 右轴范围向上下各扩展一半的数据跨度
        float offset = (rightMax - rightMin) / 2;
        float axisMax = rightMax + offset;
        float axisMin = rightMin - offset;
        // axisMin and axisMax hold the widened range, e.g. 1..3 gives offset 1
        // and becomes 0..4. Equal bounds mean every value was the same: all 3 becomes 0..12, all
        // -2 becomes -8..0, and all 0 stays 0..0.
        if (axisMin == axisMax) {
            if (axisMax > 0) {
                axisMin = 0;
                axisMax = axisMax * 4;
            } else {
                axisMax = 0;
                axisMin = axisMin * 4;
            }
        }
        rightAxis.setAxisMinimum(axisMin);
        rightAxis.setAxisMaximum(axisMax);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        // The zero line is still drawn while the axis line and labels are hidden, marking the
        // baseline between positive and negative bars.
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineWidth(.5f);
        leftAxis.setZeroLineColor(DensityUtil.getColorFromAttr(R.attr.attr_finance_table_separate_line_bg, chart.getContext()));
        // All bar values positive: the axis runs from 0 to 10% above the highest, e.g. 2..10 gives
        // 0..11.
        if (minValue > 0) {
            float offset1 = maxValue * .1f;
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(maxValue + offset1);
        } else if (maxValue < 0) {
            float offset1 = minValue * .1f;
            leftAxis.setAxisMinimum(minValue + offset1);
            leftAxis.setAxisMaximum(0f);
        } else {
            float offset1 = (maxValue - minValue) * .1f;
            leftAxis.setAxisMaximum(maxValue + offset1);
            leftAxis.setAxisMinimum(minValue - offset1);
        }
        leftAxis.setSpaceBottom(5F);
        leftAxis.setSpaceTop(10F);
        chart.setMinOffset(12F);
    }

    /**
     * Builds two square legend entries, the bar entry from labels and colors at index 0 and the
     * line entry from index 1; with fewer than two items in either list, get throws.
     */
    private void configureLegend() {
        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(12F);
        l.setFormSize(12F);
        l.setXEntrySpace(5F);
        l.setYOffset(5F);
        List<LegendEntry> legendEntries = new ArrayList<>();
        LegendEntry barEntry = new LegendEntry();
        barEntry.label = labels.get(0);
        barEntry.formColor = colors.get(0);
        barEntry.form = Legend.LegendForm.SQUARE;
        legendEntries.add(barEntry);
        LegendEntry lineEntry = new LegendEntry();
        lineEntry.label = labels.get(1);
        lineEntry.formColor = colors.get(1);
        lineEntry.form = Legend.LegendForm.SQUARE;
        legendEntries.add(lineEntry);
        l.setCustom(legendEntries);
    }

    /**
     * Sets the x range from maxValue minus the label count up to maxValue, e.g. 5 values with 5
     * labels gives 0..5 and 3 values with 5 labels gives -2..3. Only the label count is read,
     * never the text. The create methods read this minimum, so this must run before them.
     */
    public void setXLabels(final List<String> labels, int maxValue) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.0F);
        xAxis.setAxisMinimum(maxValue - labels.size());
        xAxis.setAxisMaximum(maxValue);
        chart.invalidate();
    }

    /**
     * Point i sits at i + 5 − n + xAxis.getAxisMinimum() + 0.5, so the last point always lands at
     * 4.5 + getAxisMinimum(). Null values are skipped but keep their slot. If no value is non-null, a
     * placeholder (6, 0) keeps the set non-empty.
     */
    private LineData createLineData(List<Float> lineValues, String label, int lineColor) {
        LineData chartData = new LineData();

        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < lineValues.size(); i++) {
            // With setData's range this becomes i + 5 − labels + 0.5, so with five labels and as
            // many line values as bars, point i sits at i + 0.5, over bar i.
            if (lineValues.get(i) != null)
                entries.add(new Entry(i + 5 - lineValues.size() + xAxis.getAxisMinimum() + 0.5f, lineValues.get(i)));
        }
        if (entries.size() == 0)
            entries.add(new Entry(6, 0));
        LineDataSet set = new LineDataSet(entries, label);
        set.setColor(Color.rgb(255, 174, 48));
        set.setHighlightEnabled(false);
        set.setValueTextColor(lineColor);
        set.setCircleRadius(3f);
        set.setLineWidth(1f);
        set.setCircleColor(Color.rgb(255, 174, 48));
        set.setDrawCircles(true);
        set.setCircleColorHole(Color.rgb(255, 174, 48));
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setMode(LineDataSet.Mode.LINEAR);
        // The right-axis dependency ties these points to the range applyChartStyle derives from
        // rightMin and rightMax.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        chartData.addDataSet(set);
        return chartData;
    }

    /**
     * Builds one line set per row of list_values. A point's x is barValues at the same index,
     * shifted by 5 − n + getAxisMinimum(), where n is row 0's length. setMultiData sets the
     * minimum to n − labels, so with five labels each point lands on the x of the second bar in
     * its group. barValues needs an entry for every index that holds a value.
     */
    private LineData createMultiLineData(List<List<Float>> list_values, List<String> labels, List<Integer> colors) {
        LineData chartData = new LineData();

        for (int i = 0; i < list_values.size(); i++) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int j = 0; j < list_values.get(i).size(); j++) {
                if (list_values.get(i).get(j) != null)
                    entries.add(new Entry(barValues.get(j) + 5.0f - list_values.get(0).size() + xAxis.getAxisMinimum(), list_values.get(i).get(j)));
            }
            // The placeholder depends on row 0 being empty and is then added to every row's set,
            // so no set is left without entries.
            if (list_values.get(0).size() == 0)
                entries.add(new Entry(6, 0));
            LineDataSet set = new LineDataSet(entries, labels.get(i));
            set.setColor(Color.rgb(255, 174, 48));
            set.setHighlightEnabled(false);
            set.setValueTextColor(Color.rgb(255, 174, 48));
            set.setCircleRadius(3f);
            set.setLineWidth(1f);
            set.setCircleColor(Color.rgb(255, 174, 48));
            set.setDrawCircles(true);
            set.setCircleColorHole(Color.rgb(255, 174, 48));
            set.setDrawValues(false);
            set.setValueTextSize(10f);
            set.setMode(LineDataSet.Mode.LINEAR);
            set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            chartData.addDataSet(set);
        }
        return chartData;
    }

    /**
     * Exactly five values sit at index + 0.5. Any other count is right-aligned at index + 5 − n +
     * xAxis.getAxisMinimum() + 0.5, e.g. n = 3 gives 2.5, 3.5 and 4.5 plus getAxisMinimum(). Nulls
     * are skipped.
     */
    private BarData createBarData(List<Float> data, String label, int color) {

        BarData d = new BarData();
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            if (data.size() == 5) {
                if (data.get(index) != null)
                    entries.add(new BarEntry(index + .5f, data.get(index)));
            } else {
                if (data.get(index) != null)
                    entries.add(new BarEntry(index + 5 - data.size() + xAxis.getAxisMinimum() + .5f, data.get(index)));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColor(color);
        dataSet.setValueTextSize(10f);
        dataSet.setDrawValues(true);
        dataSet.setValueTypeface(Typeface.createFromAsset(chart.getContext().getApplicationContext().getAssets(), "fonts/DIN-Medium.otf"));
        dataSet.setValueFormatter(new DecimalValueFormatter(2));
        dataSet.setValueTextColor(Color.rgb(59, 126, 238));
        // Bars depend on the left axis, whose range comes from minValue and maxValue.
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(dataSet);
        // Width is in x units, so each bar covers a quarter of its one-unit slot.
        d.setBarWidth(.25f);
        d.setHighlightEnabled(false);

        return d;
    }

    /**
     * Builds one bar set per row, right-aligned to five slots like createBarData but without the
     * 0.5 shift, e.g. 3 values fill slots 2, 3 and 4.
     */
    private BarData createMultiBarData(List<List<Float>> datas, List<String> labels, List<Integer> colors) {
        List<IBarDataSet> sets = new ArrayList<>();
        for (int row = 0; row < datas.size(); row++) {
            ArrayList<BarEntry> entries1 = new ArrayList<>();
            for (int i = 0; i < datas.get(row).size(); i++) {// 往柱状图上添数据
                if (datas.get(row).size() == 5) {
                    if (datas.get(row).get(i) != null) {
                        entries1.add(new BarEntry(i, datas.get(row).get(i)));
                    }
                } else {
                    if (datas.get(row).get(i) != null)
                        entries1.add(new BarEntry((5 - datas.get(row).size()) + i, datas.get(row).get(i)));
                }
            }
            BarDataSet barDataSet1 = new BarDataSet(entries1, labels.get(row));
            barDataSet1.setDrawValues(true);
            barDataSet1.setColor(colors.get(row).intValue());
            barDataSet1.setValueTextColor(colors.get(row).intValue());
            barDataSet1.setValueTextSize(10f);
            barDataSet1.setValueTypeface(Typeface.createFromAsset(chart.getContext().getApplicationContext().getAssets(), "fonts/DIN-Medium.otf"));
            barDataSet1.setValueFormatter(new DecimalValueFormatter(2));
            barDataSet1.setHighlightEnabled(false);
            barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
            sets.add(barDataSet1);// 汇总
        }

        BarData bardata = new BarData(sets);
        bardata.setBarWidth(0.25f);
        // groupBars then sets every entry's x from its index in its set. With two rows the group
        // width is (0.25 + 0.1) × 2 + 0.3 = 1, so group i spans i..i+1, with row 0 at i + 0.325
        // and row 1 at i + 0.675. It throws with fewer than two sets.
        bardata.groupBars(0f, .3f, .1f);
        return bardata;
    }

    /**
     * Draws one bar series and one line series. The x range comes first from the bar count and
     * label count. Each non-empty series then adds its data and records the minimum and maximum of
     * its non-null values. applyChartStyle runs after chart.setData so the axes see both the data
     * and the new extremes.
     */
    public void setData(List<String> strings, List<Float> datas, List<Float> datas1, String label_bar, String label_line, int color_bar, int color_line) {
        setXLabels(strings, datas.size());
        CombinedData data = new CombinedData();
        if (datas.size() > 0) {
            data.setData(createBarData(datas, label_bar, color_bar));
            ArrayList<Float> temp = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i) != null) {
                    temp.add(datas.get(i));
                }
            }
            if (temp.size() > 0) {
                minValue = Collections.min(temp);
                maxValue = Collections.max(temp);
            }
        }
        if (datas1.size() > 0) {
            data.setData(createLineData(datas1, label_line, color_line));
            ArrayList<Float> temp = new ArrayList<>();
            for (int i = 0; i < datas1.size(); i++) {
                if (datas1.get(i) != null) {
                    temp.add(datas1.get(i));
                }
            }
            if (temp.size() > 0) {
                rightMin = Collections.min(temp);
                rightMax = Collections.max(temp);
            }
        }
        chart.setData(data);
        applyChartStyle();
        chart.invalidate();
    }

    /**
     * Grouped form of setData: datas holds bar rows and datas1 holds line rows. It needs at least
     * two bar rows and one line row, since it reads datas.get(1), datas1.get(0) and bar set 1. The
     * left-axis range combines bar rows 0 and 1 only, and the right-axis range uses line row 0
     * only.
     */
    public void setMultiData(List<String> labels_x, List<List<Float>> datas, List<List<Float>> datas1, List<String> label_bars, List<String> labels_line, List<Integer> color_bars, List<Integer> color_line) {

        setXLabels(labels_x, datas.get(0).size());
        CombinedData data = new CombinedData();
        if (datas.get(0).size() > 0) {
            BarData barData = createMultiBarData(datas, label_bars, color_bars);
            data.setData(barData);
            // After grouping, set 1's entry x values are copied into barValues. This must happen
            // before the line branch below, which places its points from them.
            IBarDataSet bar = barData.getDataSetByIndex(1);
            barValues = new ArrayList<>();
            for (int i = 0; i < bar.getEntryCount(); i++) {
                float value = bar.getEntryForIndex(i).getX();
                barValues.add(value);
            }
            ArrayList<Float> temp = new ArrayList<>();
            for (int i = 0; i < datas.get(0).size(); i++) {
                if (datas.get(0).get(i) != null) {
                    temp.add(datas.get(0).get(i));
                }
            }
            if (temp.size() > 0) {
                barMin = Collections.min(temp);
                barMax = Collections.max(temp);
            }
            temp = new ArrayList<>();
            if (datas.get(1) != null) {
                for (int i = 0; i < datas.get(1).size(); i++) {
                    if (datas.get(1).get(i) != null) {
                        temp.add(datas.get(1).get(i));
                    }
                }
                if (temp.size() > 0) {
                    lineMin = Collections.min(temp);
                    lineMax = Collections.max(temp);
                }
            }
            // A row with no non-null value keeps its earlier extremes, which start at 0. For
            // example, on a first call bar row 0 spanning 2..10 with row 1 all null gives minValue
            // 0 and maxValue 10.
            maxValue = Math.max(barMax, lineMax);
            minValue = Math.min(barMin, lineMin);
            data.setData(barData);
        }
        if (datas1.get(0).size() > 0) {
            data.setData(createMultiLineData(datas1, labels_line, color_line));
            ArrayList<Float> temp1 = new ArrayList<>();
            for (int i = 0; i < datas1.get(0).size(); i++) {
                if (datas1.get(0).get(i) != null) {
                    temp1.add(datas1.get(0).get(i));
                }
            }
            if (temp1.size() > 0) {
                rightMin = Collections.min(temp1);
                rightMax = Collections.max(temp1);
            }
        }
        chart.setData(data);
        applyChartStyle();
        chart.invalidate();
    }

    /**
     * Must be set before setData or setMultiData; the list is kept by reference.
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Must be set before setData or setMultiData, with at least two labels; the list is kept by
     * reference.
     */
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
