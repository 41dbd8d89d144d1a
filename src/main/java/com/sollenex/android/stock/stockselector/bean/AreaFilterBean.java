/*
 * Keeps the areas field as a raw Gson JsonElement for callers to interpret.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class AreaFilterBean {

    @Expose
    public JsonElement areas;

    public JsonElement getAreas() {
        return areas;
    }
}
