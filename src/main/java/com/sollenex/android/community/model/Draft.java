package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Draft implements Serializable {
    @Expose
    private long id;
    @Expose
    private String imageName;
    @Expose
    private String text;
    @Expose
    private String timestamp;
    @Expose
    private String title;
    @Expose
    private int type;

    public long getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getText() {
        return text;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }
}
