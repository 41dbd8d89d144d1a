/*
 * Feeds the fund chart widget its series, two axis labels, colors and value range. getMax and
 * getMin pad the base range by 1/18 of its span times scale on each side, so lines do not touch
 * the chart edges. Horizontal lines are only stored here for a reader of getHorizontalLines.
 */
package com.sollenex.android.index.adapter;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.stock.fund.FundChart.ChartDataAdapter;
import com.sollenex.android.stock.fund.FundChart.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class ChartAdapter extends ChartDataAdapter {
    /**
     * Owned list: setValues copies into it rather than keeping the caller's list.
     */
    public List<ChartSeries> values = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    StockColorScheme colorScheme = StockColorScheme.getInstance();
    private double scale = 1;
    private int multiplier = 1;

    private List<Growth.HorizontalLinesBean> horizontalLines;

    Context context;

    public ChartAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument simply leaves the series empty.
     */
    public void setValues(List<ChartSeries> values) {
        this.values.clear();
        if (values != null) {
            this.values.addAll(values);
        }
    }

    /**
     * Only two labels are kept, the first and the last, for the two ends of the axis.
     */
    public void setLabels(String firstLabel, String lastLabel) {
        labels.clear();
        labels.add(firstLabel);
        labels.add(lastLabel);
    }

    @Override
    public List<ChartSeries> getSeries() {
        return values;
    }

    @Override
    public double getMax() {
        // With a base minimum of 0, a base maximum of 18 and scale 1, this returns 19 and getMin
        // returns -1.
        return super.getMax() + (super.getMax() - super.getMin()) / 18.0 * scale;
    }

    @Override
    public double getMin() {
        return super.getMin() + -(super.getMax() - super.getMin()) / 18.0 * scale;
    }

    @Override
    public String formatLabel(String label) {
        return label;
    }

    @Override
    public String formatValue(double value) {
        return String.format("", value * multiplier);
    }

    @Override
    public int colorForValue(double value) {
        return colorScheme.getChangeColor(value);
    }

    @Override
    public int colorForLabel(String label) {
        return context.getResources().getColor(R.color.chart_text_color);
    }

    @Override
    public List<String> getLabels() {
        return labels;
    }

    public void setHorizontalLines(List<Growth.HorizontalLinesBean> horizontalLines) {
        this.horizontalLines = horizontalLines;
    }

    public List<Growth.HorizontalLinesBean> getHorizontalLines() {
        return horizontalLines;
    }

    /**
     * The default of 1 pads by 1/18 of the span; 0 removes the padding entirely.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public int getTickCount() {
        return 5;
    }

    /**
     * Multiplies the value before formatValue formats it.
     */
    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public int getLabelPadding() {
        return 8;
    }
}
