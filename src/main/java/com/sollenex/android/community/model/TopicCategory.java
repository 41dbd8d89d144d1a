package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopicCategory implements Serializable {
    @Expose
    private int arg0;
    @Expose
    private String arg1;
    @Expose
    private long id;
    @Expose
    private String name;

    public TopicCategory() {
    }

    public TopicCategory(int arg0, String arg1) {
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
