/*
 * Holds one public timestamp, marked @Expose for Gson.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

public class ChartData {

    @Expose
    public long timestamp;
}
