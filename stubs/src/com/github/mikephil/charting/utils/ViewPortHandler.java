package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's ViewPortHandler (not served): the chart's drawing area. */
public class ViewPortHandler {
}
