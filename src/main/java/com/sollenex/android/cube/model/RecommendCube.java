package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.io.Serializable;

public class RecommendCube implements Serializable {
    @Expose
    private Cube cube;
    @Expose
    private boolean hasExist;
    @Expose
    private User owner;
    @Expose
    private String recommendReason;

    public Cube getCube() {
        return cube;
    }

    public User getOwner() {
        return owner;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public boolean isHasExist() {
        return hasExist;
    }
}
