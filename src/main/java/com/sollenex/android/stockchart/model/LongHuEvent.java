/*
 * One event on the K-line time axis: a timestamp, a dividend text that defaults to empty rather
 * than null, and three flags, all read by Gson through @Expose.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

public class LongHuEvent {

    @Expose
    public Long timestamp;

    @Expose
    public String dividend = "";

    @Expose
    public boolean longhu;

    @Expose
    public boolean bb;

    @Expose
    public boolean bs;
}
