package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.io.Serializable;

public class RecommendArticle implements Serializable {
    @Expose
    private String description;
    @Expose
    private int replyCount;
    @Expose
    private long statusId;
    @Expose
    private long strategyId;
    @Expose
    private String title;
    @Expose
    private User user;

    public String getDescription() {
        return description;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getStatusId() {
        return statusId;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }
}
