/*
 * Gson-bound big-deal record. td_date is a nullable Long and trans_price a string, while
 * premium_rat, trans_amt and vol are primitive doubles that read 0 when absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FundBigDealBean implements Serializable {
    @Expose
    public String buy_branch_org_name;
    @Expose
    public double premium_rat;
    @Expose
    public String sell_branch_org_name;
    @Expose
    public Long td_date;
    @Expose
    public double trans_amt;
    @Expose
    public String trans_price;
    @Expose
    public double vol;
}
