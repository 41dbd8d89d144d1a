/*
 * Abstract data source that a chart view reads while drawing. It supplies the series, the value
 * bounds, the tick and category counts, the axis labels, and how each value and label is formatted
 * and colored.
 */
package com.sollenex.android.stock.fund.FundChart;

import java.util.List;

public abstract class ChartAdapter2 {

    public abstract List<ChartSeries> getSeries();

    public abstract double getMin();

    public abstract double getMax();

    public abstract int getTickCount();

    /**
     * The category count follows the label list, so a null list yields zero categories.
     */
    public int getCategoryCount() {
        if (getLabels() == null)
            return 0;
        return getLabels().size();
    }

    public abstract List<String> getLabels();

    public abstract int getLabelPadding();

    public abstract boolean isShowVerticalGrid();

    public abstract boolean isShowHorizontalGrid();

    public abstract String formatValue(double value);

    public abstract String formatLabel(String value);

    public abstract int colorForValue(double value);

    public abstract int colorForLabel(String value);

}
