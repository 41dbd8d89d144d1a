/*
 * Gson-mapped record with public fields; the numeric ones are boxed and stay null when absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class F10CompanyHandleBean {

    @Expose
    public String manage_name = "";

    @Expose
    public Long chg_shares_num;

    @Expose
    public Double trans_avg_price;

    @Expose
    public Long chg_date;
}
