/*
 * One point of the intraday time-sharing chart: the current price, change, percent, volume,
 * average price and amount. It also holds nested MACD, KDJ and volume-ratio groups, and each group
 * returns its values as a Double array. A group missing from the data stays null, so calling its
 * array method on it throws.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSharing extends ChartData {

    public static class MACD {
        @Expose
        public Double dif;
        @Expose
        public Double dea;
        @Expose
        public Double macd;

        public Double[] macdFields() {
            return new Double[]{
                    dif,
                    dea,
                    macd
            };
        }
    }

    public static class KDJ {
        @Expose
        public Double k;
        @Expose
        public Double d;
        @Expose
        public Double j;

        public Double[] kdjFields() {
            return new Double[]{
                    k,
                    d,
                    j
            };
        }
    }

    /**
     * Holds a single ratio value; qrFields returns it in a one-element array.
     */
    public static class RATIO {
        @Expose
        public Double ratio;

        public Double[] qrFields() {
            return new Double[]{
                    ratio
            };
        }
    }

    @Expose
    public Double current;
    @Expose
    public Double percent;
    /**
     * The JSON key "chg" is mapped onto the field change.
     */
    @Expose
    @SerializedName("chg")
    public Double change;
    @Expose
    public Long volume;
    @Expose
    public Double avgPrice;
    @Expose
    public Double amount;
    @Expose
    public MACD macd;
    @Expose
    public KDJ kdj;
    @Expose
    public RATIO ratio;
}
