// Stand-in for MPAndroidChart's Legend (not served).
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (not served). The screens switch it off and show their own legend,
 * so the stand-in takes its settings and draws none.
 */
public class Legend extends ComponentBase {

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    /** These entries instead of the data sets'. */
    public void setCustom(List<LegendEntry> entries) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    /** Layout switches and sizes of the library's legend (draw inside, word wrap, text and form sizes, spaces). */
    public void setDrawInside(boolean value) {
    }

    public void setWordWrapEnabled(boolean value) {
    }

    public void setFormSize(float value) {
    }

    public void setXEntrySpace(float value) {
    }

    public void setYOffset(float value) {
    }

    public void setTextSize(float value) {
    }
}
