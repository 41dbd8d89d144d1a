/*
 * A list of LikeReceive items that also carries two extra id values, one of which drives hasMore.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class LikeReceiveGroup extends ArrayList<LikeReceive> {
    @Expose
    private long nextMaxId;
    @Expose
    private long nextSinceId;

    public long getNextMaxId() {
        return nextMaxId;
    }

    /**
     * Zero still counts as more, so only a negative value such as -1 makes this return false.
     */
    public boolean hasMore() {
        return nextMaxId >= 0;
    }
}
