package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseGroupInfo implements Comparable<BaseGroupInfo>, Serializable {
    @Expose
    public long mId;
    @Expose
    public boolean mIsDelete;
    @Expose
    public String mName;
    @Expose
    public int mOrderId;

    @Override
    public int compareTo(BaseGroupInfo another) {
        return mOrderId - another.mOrderId;
    }
}
