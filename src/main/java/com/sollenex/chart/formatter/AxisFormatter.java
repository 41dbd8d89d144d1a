/*
 * Marker sub-interface of LabelFormatter; it adds no methods.
 */
package com.sollenex.chart.formatter;

public interface AxisFormatter extends LabelFormatter {
}
