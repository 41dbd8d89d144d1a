package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PublicTimelineCategory implements Serializable {
    @Expose
    private int category;
    @Expose
    private String column;
    @Expose
    private long maxId;
    @Expose
    private long sinceId;

    public int getCategory() {
        return category;
    }

    public String getColumn() {
        return column;
    }

    public long getMaxId() {
        return maxId;
    }

    public long getSinceId() {
        return sinceId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    public void setSinceId(long sinceId) {
        this.sinceId = sinceId;
    }
}
