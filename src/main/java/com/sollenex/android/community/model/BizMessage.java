package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class BizMessage implements Serializable {
    public static final String COMPARATOR = "comparator";

    @Expose
    private long id;
    @Expose
    private long taldId;
    @Expose
    private long sequence;
    @Expose
    public int type;
    @Expose
    private int status;
    @Expose
    private String text;
    @Expose
    private String summary;
    @Expose
    private long fromId;
    @Expose
    private long toId;
    @Expose
    private boolean isFromGroup;
    @Expose
    private boolean isToGroup;
    @Expose
    public boolean isGroup;
    @Expose
    public Date createdAt;
    @Expose
    private String systemEvent;
    @Expose
    private String eventText;
    @Expose
    private boolean isNotify;
    @Expose
    private String clipboardData;
    @Expose
    private int hintStatus;

    public BizMessage() {
    }

    public BizMessage(long id, long taldId, long sequence, int type, int status, String text, String summary, long fromId, long toId, boolean isFromGroup, boolean isToGroup, boolean isGroup, Date createdAt, String systemEvent, String eventText, boolean isNotify) {
        this.id = id;
        this.taldId = taldId;
        this.sequence = sequence;
        this.type = type;
        this.status = status;
        this.text = text;
        this.summary = summary;
        this.fromId = fromId;
        this.toId = toId;
        this.isFromGroup = isFromGroup;
        this.isToGroup = isToGroup;
        this.isGroup = isGroup;
        this.createdAt = createdAt;
        this.systemEvent = systemEvent;
        this.eventText = eventText;
        this.isNotify = isNotify;
    }

    public String getClipboardData() {
        return clipboardData;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getEventText() {
        return eventText;
    }

    public long getFromId() {
        return fromId;
    }

    public int getHintStatus() {
        return hintStatus;
    }

    public long getId() {
        return id;
    }

    public boolean getIsFromGroup() {
        return isFromGroup;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    public boolean getIsToGroup() {
        return isToGroup;
    }

    public long getSequence() {
        return sequence;
    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getSystemEvent() {
        return systemEvent;
    }

    public long getTaldId() {
        return taldId;
    }

    public String getText() {
        return text;
    }

    public long getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    public boolean isFromGroup() {
        return isFromGroup;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isToGroup() {
        return isToGroup;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFromGroup(boolean isFromGroup) {
        this.isFromGroup = isFromGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public void setIsToGroup(boolean isToGroup) {
        this.isToGroup = isToGroup;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSystemEvent(String systemEvent) {
        this.systemEvent = systemEvent;
    }

    public void setTaldId(long taldId) {
        this.taldId = taldId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
