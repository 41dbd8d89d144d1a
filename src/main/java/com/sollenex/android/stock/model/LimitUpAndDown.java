/*
 * Holds a tagged series of limit-up and limit-down count points read from JSON into public fields,
 * with @SerializedName mapping the snake_case keys onto camelCase fields.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LimitUpAndDown {
    @Expose
    @SerializedName("items")
    public List<LimitUpAndDownItem> itemList;
    @Expose
    public String tag;

    /**
     * One point in the series. Every field is a wrapper type, so an absent key leaves null rather
     * than 0.
     */
    public static class LimitUpAndDownItem {
        @Expose
        public Long timestamp;
        @Expose
        @SerializedName("fade_limit_up_count")
        public Double fadeLimitUpCount;
        @Expose
        @SerializedName("limit_up_count")
        public Double limitUpCount;
        @Expose
        @SerializedName("limit_down_count")
        public Double limitDownCount;
        @Expose
        @SerializedName("once_limit_up_count")
        public Double onceLimitUpCount;
        @Expose
        @SerializedName("last_up_percent")
        public Double lastUpPercent;
        @Expose
        @SerializedName("sh_percent")
        public Double shPercent;

    }
}
