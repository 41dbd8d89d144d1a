package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimpleTopic implements Serializable {
    @Expose
    private int category;
    @Expose
    private int type;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setType(int type) {
        this.type = type;
    }
}
