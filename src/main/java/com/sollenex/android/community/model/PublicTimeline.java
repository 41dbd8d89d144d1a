/*
 * One timeline entry holding a category number, a column name, two ids, a target and its payload
 * as a raw string. Gson fills every field through @Expose, and the setters let code build or
 * adjust an entry afterwards. danId and columnName have no setters, and target can be set but has
 * no getter here.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PublicTimeline implements Serializable {
    @Expose
    private int category;
    @Expose
    private String columnName;
    @Expose
    private long danId;
    @Expose
    private String data;
    @Expose
    private String target;
    @Expose
    private long timelineId;

    public int getCategory() {
        return category;
    }

    public String getColumnName() {
        return columnName;
    }

    public long getDanId() {
        return danId;
    }

    public String getData() {
        return data;
    }

    public long getTimelineId() {
        return timelineId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTimelineId(long timelineId) {
        this.timelineId = timelineId;
    }
}
