/*
 * Group record whose Expose fields map to JSON; it sorts by mOrderId and copies itself field by
 * field.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseGroupInfo implements Comparable<BaseGroupInfo>, Cloneable, Serializable {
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
        // Sorts ascending by mOrderId: orders 3 and 5 give -2, so 3 comes first.
        return mOrderId - another.mOrderId;
    }

    @Override
    public BaseGroupInfo clone() {
        try {
            return (BaseGroupInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so this catch is not reached.
            throw new AssertionError(e);
        }
    }
}
