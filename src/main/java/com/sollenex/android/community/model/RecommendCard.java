package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RecommendCard<T> implements Serializable {
    @Expose
    private List<T> elements;
    @Expose
    private long rid;

    public List<T> getElements() {
        return elements;
    }

    public long getRid() {
        return rid;
    }
}
