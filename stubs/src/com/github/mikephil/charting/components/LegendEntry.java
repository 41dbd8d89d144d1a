package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's LegendEntry (not served), with the shrunk field names the code uses. */
public class LegendEntry {

    /** label. */
    public String a;
    /** form. */
    public Legend.LegendForm b;
    /** formColor. */
    public int f;
}
