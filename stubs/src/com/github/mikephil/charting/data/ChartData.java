// Stand-in for MPAndroidChart's ChartData (not served).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart's ChartData (not served): the data sets of one chart. */
public abstract class ChartData<T> {

    protected final List<T> sets;

    public ChartData(List<T> sets) {
        this.sets = sets != null ? sets : new ArrayList<T>();
    }

    public void addDataSet(T set) {
        sets.add(set);
    }

    public T getDataSetByIndex(int index) {
        return sets.get(index);
    }

    public List<T> getDataSets() {
        return sets;
    }

    /** For every set. */
    public void setDrawValues(boolean draw) {
        for (T set : sets) {
            ((DataSet<?>) set).setDrawValues(draw);
        }
    }

    /** For every set. */
    public void setHighlightEnabled(boolean enabled) {
        for (T set : sets) {
            ((DataSet<?>) set).setHighlightEnabled(enabled);
        }
    }
}
