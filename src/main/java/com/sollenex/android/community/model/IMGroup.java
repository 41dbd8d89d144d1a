package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IMGroup implements Serializable {
    @Expose
    private int count;
    @Expose
    private boolean emptyName;
    @Expose
    private boolean id;
    @Expose
    private boolean joined;
    @Expose
    private int limitCount;
    @Expose
    private User master;
    @Expose
    private long masterId;
    @Expose
    private String name;
    @Expose
    private boolean pub;
    @Expose
    private boolean truncated;

    public int getCount() {
        return count;
    }

    public boolean getId() {
        return id;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public User getMaster() {
        return master;
    }

    public long getMasterId() {
        return masterId;
    }

    public String getName() {
        return name;
    }

    public boolean isEmptyName() {
        return emptyName;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isPub() {
        return pub;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setMaster(User master) {
        this.master = master;
    }
}
