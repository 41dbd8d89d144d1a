/*
 * Gson-bound record of one holding snapshot. chg is a primitive that reads 0 when absent, while
 * held_ratio and price are nullable Float.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10HoldBean implements Serializable {
    @Expose
    public double chg;
    @Expose
    public String chg_date;
    @Expose
    public Float held_ratio;
    @Expose
    public String institution_num;
    @Expose
    public Float price;
}
