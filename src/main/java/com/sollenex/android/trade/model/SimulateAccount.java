package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimulateAccount implements Serializable {
    @Expose
    private String aid;
    @Expose
    private String name;
    @Expose
    private long tid;

    public String getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public long getTid() {
        return tid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
