/*
 * Models a Gson-parsed holder report: a string ed plus a list of ItemsBean rows. Each row gives a
 * holder's held_num, to_total_shares_ratio, org_holder and chg_ratio. The getters and setters only
 * store and return values, without checks.
 */
package com.sollenex.android.stock.model;

import java.util.List;

public class USF10CompanyHoldDetail {

    @com.google.gson.annotations.Expose
    private String ed;
    /**
     * Stays null, not an empty list, when the JSON has no items key, so callers should check it
     * before iterating.
     */
    @com.google.gson.annotations.Expose
    private List<ItemsBean> items;

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {
        /**
         * The numbers are boxed Double, so missing values remain null. Under Gson's default naming
         * the field names are the JSON keys, so renaming a field changes which key Gson reads.
         */
        @com.google.gson.annotations.Expose
        private Double held_num;

        @com.google.gson.annotations.Expose
        private Double to_total_shares_ratio;
        @com.google.gson.annotations.Expose
        private String org_holder;
        @com.google.gson.annotations.Expose
        private Double chg_ratio;

        public Double getHeld_num() {
            return held_num;
        }

        public void setHeld_num(Double held_num) {
            this.held_num = held_num;
        }

        public Double getTo_total_shares_ratio() {
            return to_total_shares_ratio;
        }

        public void setTo_total_shares_ratio(Double to_total_shares_ratio) {
            this.to_total_shares_ratio = to_total_shares_ratio;
        }

        public String getOrg_holder() {
            return org_holder;
        }

        public void setOrg_holder(String org_holder) {
            this.org_holder = org_holder;
        }

        public Double getChg_ratio() {
            return chg_ratio;
        }

        public void setChg_ratio(Double chg_ratio) {
            this.chg_ratio = chg_ratio;
        }
    }
}
