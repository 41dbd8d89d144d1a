/*
 * Holds one request key and value plus a child item string, all read by Gson. childItem is public
 * as well as having a getter, so callers can also write it directly.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StrategyRequestData implements Serializable {
    @Expose
    public String childItem;
    @Expose
    private String requestKey;
    @Expose
    private String requestValue;

    public String getChildItem() {
        return childItem;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public String getRequestValue() {
        return requestValue;
    }
}
