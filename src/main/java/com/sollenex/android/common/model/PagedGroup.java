/*
 * A list that is itself the page of items, extended with paging counters and a content string.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PagedGroup<T> extends ArrayList<T> {
    @Expose
    private int currentPage;
    @Expose
    public String mContent;
    @Expose
    private int maxPage;
    @Expose
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * True while pages remain: currentPage 2 of maxPage 5 gives true, and 5 of 5 gives false; both
     * start at 0, which gives false.
     */
    public boolean hasMore() {
        return currentPage < maxPage;
    }
}
