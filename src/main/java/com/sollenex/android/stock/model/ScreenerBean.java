package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ScreenerBean implements Serializable {
    @Expose
    private int count;
    @Expose
    private String list;

    public int getCount() {
        return count;
    }

    public String getList() {
        return list;
    }
}
