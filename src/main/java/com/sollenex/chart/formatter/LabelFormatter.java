package com.sollenex.chart.formatter;

/**
 * The text of an axis label for a value.
 */
public interface LabelFormatter {

    String format(float value);
}
