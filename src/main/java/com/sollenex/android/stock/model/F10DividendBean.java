package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10DividendBean implements Serializable {
    @Expose
    public boolean addtionItemList;
    @Expose
    public boolean allotItemList;
    @Expose
    public String dividendItemList;

    public static class AllotItemBean implements Serializable {
    }

    public static class AddtionItemBean implements Serializable {
    }

    public static class DividendItemBean implements Serializable {
    }
}
