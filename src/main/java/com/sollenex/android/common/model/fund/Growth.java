/*
 * Holds growth chart data from Gson: raw JSON objects for net value growth plus named line keys,
 * with no parcel support.
 */
package com.sollenex.android.common.model.fund;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * 基金成长模型
 */

public class Growth {
    @Expose
    public JsonObject[] fundNavGrowth;
    @Expose
    public GrowthLines[] growthLines;

    public static class GrowthLines {
        @Expose
        public String lineName = "";
        @Expose
        public String lineKey = "";
    }


}
