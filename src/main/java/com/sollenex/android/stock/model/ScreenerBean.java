/*
 * Pairs a count with rows kept as raw Gson JsonObject trees that callers read by key; count is not
 * derived from the list.
 */
package com.sollenex.android.stock.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ScreenerBean implements Serializable {
    @Expose
    private int count;
    @Expose
    private List<JsonObject> list;

    public int getCount() {
        return count;
    }

    public List<JsonObject> getList() {
        return list;
    }
}
