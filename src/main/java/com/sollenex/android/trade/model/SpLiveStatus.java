package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.io.Serializable;
import java.util.Date;

public class SpLiveStatus implements Serializable {
    @Expose
    private String content;
    @Expose
    private Date date;
    @Expose
    private long id;
    @Expose
    private int msgType;
    @Expose
    private boolean supportedType;
    @Expose
    private String symbol;
    @Expose
    private String totalGain;
    @Expose
    private User user;

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTotalGain() {
        return totalGain;
    }

    public User getUser() {
        return user;
    }

    public boolean isSupportedType() {
        return supportedType;
    }
}
