package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10HoldDetailBean implements Serializable {
    @Expose
    public String all_items;
    @Expose
    public String chg_date;
    @Expose
    public String fund_items;
    @Expose
    public String other_items;
    @Expose
    public String qfii_items;
    @Expose
    public String types;

    public static class DetailItemBean implements Serializable {
    }

    public static class TypeBean implements Serializable {
    }
}
