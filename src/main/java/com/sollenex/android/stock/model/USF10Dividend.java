/*
 * Models a Gson-parsed dividend list whose ItemsBean rows hold an explain text and three dates:
 * announcement, ex-right and dividend. The dates are stored as Long values, with no unit
 * conversion in this class.
 */
package com.sollenex.android.stock.model;

import java.util.List;

public class USF10Dividend {

    /**
     * Null when the items key is absent, so check it before iterating.
     */
    @com.google.gson.annotations.Expose
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {
        @com.google.gson.annotations.Expose
        private String explain;
        /**
         * Long rather than long, so a missing date stays null instead of 0; unboxing a null date
         * throws NullPointerException.
         */
        @com.google.gson.annotations.Expose
        private Long announcement_date;
        @com.google.gson.annotations.Expose
        private Long exright_date;
        @com.google.gson.annotations.Expose
        private Long dividend_date;

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getAnnouncement_date() {
            return announcement_date;
        }

        public void setAnnouncement_date(Long announcement_date) {
            this.announcement_date = announcement_date;
        }

        public Long getExright_date() {
            return exright_date;
        }

        public void setExright_date(Long exright_date) {
            this.exright_date = exright_date;
        }

        public Long getDividend_date() {
            return dividend_date;
        }

        public void setDividend_date(Long dividend_date) {
            this.dividend_date = dividend_date;
        }
    }
}
