package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LikeReceive implements Serializable {
    @Expose
    private Comment comment;
    @Expose
    private String createdAt;
    @Expose
    private long id;
    @Expose
    private Status status;
    @Expose
    private String type;
    @Expose
    private User user;

    public Comment getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }
}
