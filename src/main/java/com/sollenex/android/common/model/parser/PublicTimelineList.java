package com.sollenex.android.common.model.parser;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PublicTimelineList implements Serializable {
    @Expose
    private JsonArray addition;
    @Expose
    private boolean displayTip;
    @Expose
    private String list;
    @Expose
    private long nextId;
    @Expose
    private long nextMaxId;

    public JsonArray getAddition() {
        return addition;
    }

    public String getList() {
        return list;
    }

    public long getNextId() {
        return nextId;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public boolean isDisplayTip() {
        return displayTip;
    }
}
