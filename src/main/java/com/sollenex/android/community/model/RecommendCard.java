package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RecommendCard<T> implements Serializable {
    @Expose
    private String elements;
    @Expose
    private long rid;

    public String getElements() {
        return elements;
    }

    public long getRid() {
        return rid;
    }
}
