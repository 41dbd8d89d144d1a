// Stand-in for MPAndroidChart's BarData (not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's BarData (not served). */
public class BarData extends ChartData<IBarDataSet> {

    private float barWidth = 0.85f;

    public BarData() {
        super(null);
    }

    public BarData(List<IBarDataSet> sets) {
        super(sets);
    }

    /** In x units. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Puts the sets' bars side by side, group i starting at fromX + i * group width, by
     * moving the entries' x as the library does.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int count = 0;
        for (IBarDataSet set : sets) {
            count = Math.max(count, set.getEntryCount());
        }
        float interval = sets.size() * (barWidth + barSpace) + groupSpace;
        for (int i = 0; i < count; i++) {
            float x = fromX + i * interval + groupSpace / 2f;
            for (IBarDataSet set : sets) {
                x += barSpace / 2f + barWidth / 2f;
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x);
                }
                x += barWidth / 2f + barSpace / 2f;
            }
        }
    }
}
