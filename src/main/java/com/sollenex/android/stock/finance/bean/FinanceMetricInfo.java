/*
 * Gson model of one metric's key, title and unit, each defaulting to empty.
 */
package com.sollenex.android.stock.finance.bean;

import com.google.gson.annotations.Expose;

public class FinanceMetricInfo {

    @Expose
    public String key = "";

    @Expose
    public String title = "";

    @Expose
    public String unit = "";
}
