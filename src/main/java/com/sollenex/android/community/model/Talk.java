package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class Talk implements Serializable {
    @Expose
    private long id;
    @Expose
    private boolean isTop;
    @Expose
    private boolean isNotify;
    @Expose
    private boolean isGroup;
    @Expose
    private int unread;
    @Expose
    private String profileImageUrl;
    @Expose
    private String name;
    @Expose
    private String pinyin;
    @Expose
    private String summary;
    @Expose
    private Date lastTime;
    @Expose
    private Date targetReadAt;
    @Expose
    private Date readAt;
    @Expose
    private boolean active;
    @Expose
    private boolean collapsed;
    @Expose
    private int status;
    @Expose
    private boolean group;
    @Expose
    private IMGroup groupRef;
    @Expose
    private boolean userRef;

    public Talk() {
    }

    public Talk(long id, boolean isTop, boolean isNotify, boolean isGroup, int unread, String profileImageUrl, String name, String pinyin, String summary, Date lastTime, Date targetReadAt, Date readAt, boolean active, boolean collapsed, int status) {
        this.id = id;
        this.isTop = isTop;
        this.isNotify = isNotify;
        this.isGroup = isGroup;
        this.unread = unread;
        this.profileImageUrl = profileImageUrl;
        this.name = name;
        this.pinyin = pinyin;
        this.summary = summary;
        this.lastTime = lastTime;
        this.targetReadAt = targetReadAt;
        this.readAt = readAt;
        this.active = active;
        this.collapsed = collapsed;
        this.status = status;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public IMGroup getGroupRef() {
        return groupRef;
    }

    public long getId() {
        return id;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public Date getReadAt() {
        return readAt;
    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public Date getTargetReadAt() {
        return targetReadAt;
    }

    public int getUnread() {
        return unread;
    }

    public boolean getUserRef() {
        return userRef;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setGroupRef(IMGroup groupRef) {
        this.groupRef = groupRef;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTargetReadAt(Date targetReadAt) {
        this.targetReadAt = targetReadAt;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setUserRef(boolean userRef) {
        this.userRef = userRef;
    }
}
