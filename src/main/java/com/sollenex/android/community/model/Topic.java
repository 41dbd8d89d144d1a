package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Topic implements Serializable {
    @Expose
    private String backgroundColor;
    @Expose
    private String content;
    @Expose
    private int dailyExceStatusCount;
    @Expose
    private String dailyExceStatusList;
    @Expose
    private int followerCount;
    @Expose
    private boolean following;
    @Expose
    private long id;
    @Expose
    private String imageUrl;
    @Expose
    private boolean new;
    @Expose
    private String shareUrl;
    @Expose
    private int statusCount;
    @Expose
    private String tag;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getContent() {
        return content;
    }

    public int getDailyExceStatusCount() {
        return dailyExceStatusCount;
    }

    public String getDailyExceStatusList() {
        return dailyExceStatusList;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public String getTag() {
        return tag;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isNew() {
        return new;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNew(boolean new) {
        this.new = new;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
