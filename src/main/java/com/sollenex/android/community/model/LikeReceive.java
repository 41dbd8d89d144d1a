package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LikeReceive implements Serializable {
    @Expose
    private String comment;
    @Expose
    private String createdAt;
    @Expose
    private long id;
    @Expose
    private boolean status;
    @Expose
    private String type;
    @Expose
    private String user;

    public String getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public boolean getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return user;
    }
}
