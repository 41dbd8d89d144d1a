/*
 * Gson-bound record of a holding change. holder_num and price are primitives that read 0 when
 * absent, while net_trade_vol is a nullable Double.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10USHoldBean implements Serializable {
    @Expose
    public String chg_date;
    @Expose
    public int holder_num;
    @Expose
    public Double net_trade_vol;
    @Expose
    public String org_postion_calc;
    @Expose
    public double price;
}
