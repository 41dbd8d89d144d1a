/*
 * Bundles six public double fields, all 0 until assigned.
 */
package com.sollenex.android.stockchart.model;

public class ChartQuotec {
    public double change;
    public double percent;
    public double volume;

    public double current;
    public double high;
    public double low;
}
