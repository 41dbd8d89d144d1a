package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight (not served): a highlighted value. */
public class Highlight {
}
