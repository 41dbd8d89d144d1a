package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's LegendEntry (not served). */
public class LegendEntry {

    public String label;
    public Legend.LegendForm form;
    public int formColor;
}
