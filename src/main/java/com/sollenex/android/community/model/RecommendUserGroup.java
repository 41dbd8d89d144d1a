package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RecommendUserGroup implements Serializable {
    @Expose
    private boolean list;
    @Expose
    private String recommendReason;

    public boolean getList() {
        return list;
    }

    public String getRecommendReason() {
        return recommendReason;
    }
}
