/*
 * Holds a pair of write and read tokens tied to a provider id and an account id, with the time
 * they were created; the fields are marked for Gson and the class has only getters and setters.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class BrokerAccountToken {
    @Expose
    private String tid; //供商标识

    @Expose
    private String aid; //账户标识

    @Expose
    private String writeToken;

    @Expose
    private String readToken;

    @Expose
    private Date createTime;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getWriteToken() {
        return writeToken;
    }

    public void setWriteToken(String writeToken) {
        this.writeToken = writeToken;
    }

    /**
     * A missing creation time is replaced by the epoch, new Date(0), and stored, so callers never
     * get null and later calls return that same object.
     */
    public Date getCreateTime() {
        if (createTime == null) {
            createTime = new Date(0);
        }
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getReadToken() {
        return readToken;
    }

    public void setReadToken(String readToken) {
        this.readToken = readToken;
    }

}
