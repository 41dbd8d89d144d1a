package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LikeReceiveGroup implements Serializable {
    @Expose
    private long nextMaxId;

    public long getNextMaxId() {
        return nextMaxId;
    }
}
