package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Original implements Serializable {
    @Expose
    private String description;
    @Expose
    private int state;
    @Expose
    private String title;
    @Expose
    private String total;
    @Expose
    private User user;

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public User getUser() {
        return user;
    }
}
