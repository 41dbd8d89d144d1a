/*
 * A numeric range from start to end. The no-argument constructor leaves both at 0.0 so Gson can
 * fill the fields.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Interval implements Serializable {
    @Expose
    public double end;
    @Expose
    public double start;

    public Interval() {
    }

    public Interval(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
