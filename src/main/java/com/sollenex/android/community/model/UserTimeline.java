package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserTimeline implements Serializable {
    @Expose
    private boolean blocking;
    @Expose
    private int maxPage;
    @Expose
    private int page;
    @Expose
    private String statuses;

    public int getMaxPage() {
        return maxPage;
    }

    public int getPage() {
        return page;
    }

    public String getStatuses() {
        return statuses;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
