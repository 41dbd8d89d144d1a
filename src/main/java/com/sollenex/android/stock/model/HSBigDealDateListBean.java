package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HSBigDealDateListBean implements Serializable {
    @Expose
    private String items;
    @Expose
    private Integer items_size;

    public String getItems() {
        return items;
    }

    public Integer getItems_size() {
        return items_size;
    }
}
