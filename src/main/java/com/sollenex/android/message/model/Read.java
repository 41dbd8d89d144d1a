package com.sollenex.android.message.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Read implements Serializable {
    @Expose
    private long fromId;
    @Expose
    private long timestamp;
    @Expose
    private long toId;

    public long getFromId() {
        return fromId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getToId() {
        return toId;
    }
}
