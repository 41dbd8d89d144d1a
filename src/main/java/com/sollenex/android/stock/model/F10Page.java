package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10Page implements Serializable {
    @Expose
    private String tables;

    public String getTables() {
        return tables;
    }
}
