package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (not served): the chart's description text, off here once disabled. */
public class Description extends ComponentBase {
}
