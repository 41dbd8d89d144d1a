/*
 * Partial adapter that takes its value bounds from the data itself, scanning every value of every
 * series, and turns on both grid directions. Subclasses supply everything else.
 */
package com.sollenex.android.stock.fund.FundChart;

public abstract class ChartDataAdapter extends ChartAdapter2 {

    @Override
    public double getMax() {
        // Starting at the most negative double lets any value replace it; with no values at all
        // the result stays at -Double.MAX_VALUE.
        double max = -Double.MAX_VALUE;
        for (ChartSeries series : getSeries()) {
            for (double value : series.values) {
                if (value > max)
                    max = value;
            }
        }
        return max;
    }

    @Override
    public double getMin() {
        double min = Double.MAX_VALUE;
        for (ChartSeries series : getSeries()) {
            for (double value : series.values) {
                if (value < min)
                    min = value;
            }
        }
        return min;
    }

    @Override
    public boolean isShowVerticalGrid() {
        return true;
    }

    @Override
    public boolean isShowHorizontalGrid() {
        return true;
    }
}
