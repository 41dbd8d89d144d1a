/*
 * One calendar event with public fields read by Gson. mAll_day is a primitive and reads false when
 * absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InvestmentCalendarEvent implements Serializable {
    @Expose
    public boolean mAll_day;
    @Expose
    public String mStart_date;
    @Expose
    public String mStock;
    @Expose
    public String mTitle;
}
