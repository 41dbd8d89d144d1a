package com.github.mikephil.charting.f;

/** Stand-in for MPAndroidChart's ViewPortHandler under the shrunk name the code uses (not served): the chart's drawing area. */
public class j {
}
