/*
 * Models a list of dated trading records per reporter, plus a separate count field. Gson fills the
 * @Expose fields from JSON keys equal to their snake_case names, and callers reach the data only
 * through the getters and setters.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class USF10StockChange {

    /**
     * items_size is stored as received and is not derived from items, so it can differ from
     * items.size(); nothing here keeps the two in step.
     */
    @Expose
    private Integer items_size;
    @Expose
    private List<ItemsBean> items;

    public Integer getItems_size() {
        return items_size;
    }

    public void setItems_size(Integer items_size) {
        this.items_size = items_size;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {

        /**
         * Each record's boxed fields stay null when their key is missing, so getters such as
         * getTd_price can return null.
         */
        @Expose
        private Long td_date;
        @Expose
        private String reporter_name;
        @Expose
        private Double td_vol;
        /**
         * num_chg is kept as a String while the other quantities are boxed Double, so it must be
         * parsed before any arithmetic.
         */
        @Expose
        private String num_chg;
        @Expose
        private Double held_num_after_trading;
        @Expose
        private Double td_price;

        public Long getTd_date() {
            return td_date;
        }

        public void setTd_date(Long td_date) {
            this.td_date = td_date;
        }

        public String getReporter_name() {
            return reporter_name;
        }

        public void setReporter_name(String reporter_name) {
            this.reporter_name = reporter_name;
        }

        public Double getTd_vol() {
            return td_vol;
        }

        public void setTd_vol(Double td_vol) {
            this.td_vol = td_vol;
        }

        public String getNum_chg() {
            return num_chg;
        }

        public void setNum_chg(String num_chg) {
            this.num_chg = num_chg;
        }

        public Double getHeld_num_after_trading() {
            return held_num_after_trading;
        }

        public void setHeld_num_after_trading(Double held_num_after_trading) {
            this.held_num_after_trading = held_num_after_trading;
        }

        public Double getTd_price() {
            return td_price;
        }

        public void setTd_price(Double td_price) {
            this.td_price = td_price;
        }
    }
}
