package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PublicTimelineHot implements Serializable {
    @Expose
    private String items;
    @Expose
    private List<Tag> tags;
    @Expose
    private double type;

    public String getItems() {
        return items;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public double getType() {
        return type;
    }

    public static class Tag implements Serializable {
    }
}
