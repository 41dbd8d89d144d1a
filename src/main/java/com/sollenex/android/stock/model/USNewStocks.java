package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class USNewStocks implements Serializable {
    @Expose
    private String items;

    public String getItems() {
        return items;
    }
}
