// Stand-in for MPAndroidChart's ChartData (not served).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart's ChartData (not served), with the shrunk names the code uses: the data sets of one chart. */
public abstract class ChartData<T> {

    protected final List<T> sets;

    public ChartData(List<T> sets) {
        this.sets = sets != null ? sets : new ArrayList<T>();
    }

    /** addDataSet. */
    public void a(T set) {
        sets.add(set);
    }

    /** getDataSetByIndex. */
    public T a(int index) {
        return sets.get(index);
    }

    public List<T> getDataSets() {
        return sets;
    }

    /** setDrawValues, for every set. */
    public void a(boolean draw) {
        for (T set : sets) {
            ((DataSet<?>) set).b(draw);
        }
    }

    /** setHighlightEnabled, for every set. */
    public void b(boolean enabled) {
        for (T set : sets) {
            ((DataSet<?>) set).a(enabled);
        }
    }
}
