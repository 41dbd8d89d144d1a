package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserGroup implements Serializable {
    @Expose
    private int groupId;
    @Expose
    private String name;

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
