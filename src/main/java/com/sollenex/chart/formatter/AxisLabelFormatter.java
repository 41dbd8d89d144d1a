/*
 * Adds nothing to LabelFormatter; any format(float) implementation fits.
 */
package com.sollenex.chart.formatter;

public interface AxisLabelFormatter extends LabelFormatter {
}
