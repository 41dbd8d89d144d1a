/*
 * A timeline page from JSON: PublicTimeline entries, nextId and nextMaxId, a tip flag and an
 * addition array. The addition is kept as an untyped JsonArray, so whoever reads it must decode
 * it.
 */
package com.sollenex.android.common.model.parser;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.PublicTimeline;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicTimelineList implements Serializable {
    @Expose
    private JsonArray addition;
    @Expose
    private boolean displayTip;
    @Expose
    private ArrayList<PublicTimeline> list;
    @Expose
    private long nextId;
    @Expose
    private long nextMaxId;

    public JsonArray getAddition() {
        return addition;
    }

    public ArrayList<PublicTimeline> getList() {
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
