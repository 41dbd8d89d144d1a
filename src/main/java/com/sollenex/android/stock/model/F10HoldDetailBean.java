/*
 * Groups holder detail rows under one chg_date. all_items, fund_items, other_items and qfii_items
 * share DetailItemBean, and types carries name and ratio pairs. Any list is null when its key is
 * missing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class F10HoldDetailBean implements Serializable {
    @Expose
    public ArrayList<DetailItemBean> all_items;
    @Expose
    public String chg_date;
    @Expose
    public ArrayList<DetailItemBean> fund_items;
    @Expose
    public ArrayList<DetailItemBean> other_items;
    @Expose
    public ArrayList<DetailItemBean> qfii_items;
    @Expose
    public ArrayList<TypeBean> types;

    public static class DetailItemBean implements Serializable {
        /**
         * held_num is a nullable Long, while to_float_shares_ratio is a primitive that reads 0
         * when absent.
         */
        @Expose
        public Long held_num;
        @Expose
        public String org_name_or_fund_name;
        @Expose
        public double to_float_shares_ratio;
    }

    public static class TypeBean implements Serializable {
        @Expose
        public String org_name;
        @Expose
        public double org_ratio;
    }
}
