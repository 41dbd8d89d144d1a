package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendUserGroup implements Serializable {
    @Expose
    private ArrayList<User> list;
    @Expose
    private String recommendReason;

    public ArrayList<User> getList() {
        return list;
    }

    public String getRecommendReason() {
        return recommendReason;
    }
}
