package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Interview implements Serializable {
    @Expose
    private String description;
    @Expose
    private long interviewId;
    @Expose
    private String title;
    @Expose
    private String url;
    @Expose
    private List<User> users;

    public String getDescription() {
        return description;
    }

    public long getInterviewId() {
        return interviewId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<User> getUsers() {
        return users;
    }
}
