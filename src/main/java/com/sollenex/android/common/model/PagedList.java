/*
 * One page of results from JSON: the items plus page, maxPage and totalCount, all read-only.
 * Unlike PagedGroup, it holds the items in a field instead of being the list itself.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class PagedList<T> implements Serializable {
    @Expose
    private ArrayList<T> list;
    @Expose
    private int maxPage;
    @Expose
    private int page;
    @Expose
    private int totalCount;

    public ArrayList<T> getList() {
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
