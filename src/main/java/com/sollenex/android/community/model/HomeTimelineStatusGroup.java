package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class HomeTimelineStatusGroup extends ArrayList<Status> {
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

    public long getNextId() {
        return nextMaxId;
    }

    /**
     * 服务端以负的 nextMaxId 表示没有更多
     */
    public boolean hasMore() {
        return nextMaxId >= 0;
    }
}
