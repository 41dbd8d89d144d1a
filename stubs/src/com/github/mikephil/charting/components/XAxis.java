/*
 * Keeps only the axis position, which starts at TOP as in the library.
 */
package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis (not served). */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
