/*
 * Holds a list of time-sharing points in items and a lastClose value, which is a primitive and
 * reads 0.0 when absent from the data.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TimeSharingList {

    @Expose
    public double lastClose;
    @Expose
    public List<TimeSharing> items;

}
