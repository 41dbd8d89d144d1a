package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.BonusReceiver;

import java.io.Serializable;
import java.util.List;

public class PagedList<T> implements Serializable {
    @Expose
    private List<BonusReceiver> list;
    @Expose
    private int maxPage;
    @Expose
    private int page;
    @Expose
    private int totalCount;

    public List<BonusReceiver> getList() {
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
