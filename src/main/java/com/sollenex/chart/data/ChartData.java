/*
 * Wraps a list of DataSet. The no-argument constructor starts it empty, while the other
 * constructor and the setter store whatever list is passed, null included.
 */
package com.sollenex.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a chart draws.
 */
public class ChartData {

    private List<DataSet> dataSets;

    public ChartData() {
        this(new ArrayList<DataSet>());
    }

    public ChartData(List<DataSet> dataSets) {
        // The list is stored as given, not copied.
        this.dataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public void setDataSets(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }
}
