package com.sollenex.android.stockchart.callback;

/**
 * Marker interface
 *
 */
public interface ChartElement {
}
