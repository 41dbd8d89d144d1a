package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HomeTimelineStatusGroup implements Serializable {
    @Expose
    private long nextMaxId;
    @Expose
    private long nextSinceId;

    public long getNextMaxId() {
        return nextMaxId;
    }

    public long getNextSinceId() {
        return nextSinceId;
    }
}
