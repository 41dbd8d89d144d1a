package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PagedGroup<T> implements Serializable {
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
}
