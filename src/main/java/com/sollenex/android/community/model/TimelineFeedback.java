package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TimelineFeedback implements Serializable {
    @Expose
    private String arg1;
    @Expose
    private int arg2;
    @Expose
    private long id;
    @Expose
    private long l;
    @Expose
    private String name;
    @Expose
    private double type;

    public TimelineFeedback() {
    }

    public TimelineFeedback(long l, String arg1, int arg2) {
        this.l = l;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getType() {
        return type;
    }
}
