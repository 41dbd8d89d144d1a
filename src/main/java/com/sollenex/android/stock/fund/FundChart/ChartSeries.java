/*
 * One plotted line: its values and per-point labels, secondary labels and values looked up by
 * point index, and its name, color and stroke width.
 */
package com.sollenex.android.stock.fund.FundChart;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {
    public List<Double> values = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    public List<String> secondaryLabels = new ArrayList<>();
    public List<Double> secondaryValues = new ArrayList<>();
    public String name;
    public int color;
    public int strokeWidth;
}
