/*
 * Public-field snapshot of one symbol's quote that Gson fills directly; the boxed fields stay null
 * when their key is absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quotec {
    /**
     * Float, unlike the other prices, which are Double.
     */
    @Expose
    public Float percent;
    @Expose
    public Double open;
    @Expose
    public Double current;
    @Expose
    public String trade_type;
    @Expose
    public Double volume;
    @Expose
    public Double high;
    @Expose
    public Double low;
    @Expose
    public Double amount;
    @Expose
    public Double turnoverRate;
    @Expose
    public Double lastClose;
    /**
     * Primitive, so a missing timestamp reads as 0 rather than null.
     */
    @Expose
    public long timestamp;
    @Expose
    public Double marketCapital;
    @Expose
    public Double floatMarketCapital;
    @Expose
    public String symbol;
    @Expose
    public Double amplitude;
    @Expose
    public Double current_year_percent;
    @Expose
    public Double avgPrice;
    /**
     * The JSON key chg lands in this field.
     */
    @Expose
    @SerializedName("chg")
    public Double change;
}
