package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PublicTimelineHot implements Serializable {
    @Expose
    private List<PublicTimelineStatus> items;
    @Expose
    private List<HotTag> tags;
    @Expose
    private int type;

    public List<PublicTimelineStatus> getItems() {
        return items;
    }

    public List<HotTag> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }
}
