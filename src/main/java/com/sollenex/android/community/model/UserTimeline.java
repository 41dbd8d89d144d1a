/*
 * Holds one page of a user's statuses as read by Gson, with page and maxPage for paging and a
 * blocking flag; there are only getters, so values come from deserialization.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UserTimeline implements Serializable {
    @Expose
    private boolean blocking;
    @Expose
    private int maxPage;
    @Expose
    private int page;
    @Expose
    private List<Status> statuses;

    public int getMaxPage() {
        return maxPage;
    }

    public int getPage() {
        return page;
    }

    public List<Status> getStatuses() {
        return statuses;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
