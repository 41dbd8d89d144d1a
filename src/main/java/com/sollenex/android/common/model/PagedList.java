package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PagedList<T> implements Serializable {
    @Expose
    private String list;
    @Expose
    private int maxPage;
    @Expose
    private int page;
    @Expose
    private int totalCount;

    public String getList() {
        return list;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public int getPage() {
        return page;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
