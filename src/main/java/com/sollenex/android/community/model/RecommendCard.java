package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RecommendCard<T> implements Serializable {
    @Expose
    private String elements;

    public String getElements() {
        return elements;
    }
}
