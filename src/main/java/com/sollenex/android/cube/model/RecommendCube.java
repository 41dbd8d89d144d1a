package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RecommendCube implements Serializable {
    @Expose
    private Cube cube;
    @Expose
    private boolean hasExist;
    @Expose
    private String owner;
    @Expose
    private String recommendReason;

    public Cube getCube() {
        return cube;
    }

    public String getOwner() {
        return owner;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public boolean isHasExist() {
        return hasExist;
    }
}
