package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Read-only Gson bean with a description, a target string and a title; it has no setters, so its
 * fields are filled only through deserialization.
 */
public class HotSpot implements Serializable {
    @Expose
    private String description;
    @Expose
    private String target;
    @Expose
    private String title;

    public String getDescription() {
        return description;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }
}
