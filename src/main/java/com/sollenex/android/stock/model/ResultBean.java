/*
 * Carries a boolean outcome in data and an error_description text; isData reads false until data
 * is assigned.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ResultBean implements Serializable {
    @Expose
    private boolean data;
    @Expose
    private String error_description;

    public String getError_description() {
        return error_description;
    }

    public boolean isData() {
        return data;
    }
}
