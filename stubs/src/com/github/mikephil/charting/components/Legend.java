// Stand-in for MPAndroidChart's Legend (not served).
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (not served), with the shrunk names the code uses. The screens
 * switch it off and show their own legend, so the stand-in keeps its settings but draws none.
 */
public class Legend extends ComponentBase {

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private List<LegendEntry> custom;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;

    /** setCustom: these entries instead of the data sets'. */
    public void b(List<LegendEntry> entries) {
        custom = entries;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    /** Layout switches and sizes of the library's legend (draw inside, word wrap, text and form sizes, spaces). */
    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void a(float value) {
    }

    public void b(float value) {
    }

    public void f(float value) {
    }

    public void g(float value) {
    }
}
