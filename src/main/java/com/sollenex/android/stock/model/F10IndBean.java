/*
 * Pairs a symbol with a nullable Integer type, filled by Gson from its @Expose fields.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10IndBean implements Serializable {
    @Expose
    public String symbol;
    @Expose
    public Integer type;
}
