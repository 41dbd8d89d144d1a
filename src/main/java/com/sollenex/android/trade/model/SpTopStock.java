/*
 * Carries a stock name and a percentage, both as strings, which Gson fills through the @Expose
 * fields.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SpTopStock implements Serializable {
    @Expose
    private String name;
    @Expose
    private String percentage;

    public String getName() {
        return name;
    }

    public String getPercentage() {
        return percentage;
    }
}
