/*
 * Holds one remark string that Gson fills through its exposed field, read back only through the
 * getter.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockRemarkBean implements Serializable {
    @Expose
    private String remark;

    public String getRemark() {
        return remark;
    }
}
