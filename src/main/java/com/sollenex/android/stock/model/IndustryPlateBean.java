/*
 * Holds one page of industry-sector rows parsed from JSON: a total count plus a list of
 * IndustryPlate entries. A Gson instance that requires @Expose reads and writes only the marked
 * fields. With no @SerializedName, the Java field name is the JSON key unless the Gson instance
 * sets a naming policy, which is why the nested fields keep snake_case names. The getters and
 * setters pass references through unchanged, so getItems hands out the same list object that is
 * stored here.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class IndustryPlateBean {
    @Expose
    private int count;
    @Expose
    private List<IndustryPlate> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<IndustryPlate> getItems() {
        return items;
    }

    public void setItems(List<IndustryPlate> items) {
        this.items = items;
    }

    /**
     * One sector row. Numeric fields use wrapper types (Double, Integer) rather than primitives,
     * so a missing or JSON-null value stays null instead of becoming 0. Unboxing one straight into
     * a double or int throws NullPointerException.
     */
    public static class IndustryPlate {
        @Expose
        private String ind_code;
        @Expose
        private String name;
        @Expose
        private Double percent;
        @Expose
        private Double insuboutl;
        /**
         * The top_stock_ fields are filled independently from the JSON, so a symbol can be present
         * while its name, percent or current price is null.
         */
        @Expose
        private String top_stock_symbol;
        @Expose
        private String top_stock_name;
        /**
         * rise_count, flat_count and fall_count are separate Integer fields, and any one of them
         * may be null on its own, so check each before summing them.
         */
        @Expose
        private Integer rise_count;
        @Expose
        private Integer flat_count;
        @Expose
        private Integer fall_count;
        @Expose
        private Double turnover_rate;
        @Expose
        private Double percent5m;
        @Expose
        private Double percent5d;
        @Expose
        private Double volume_ratio;
        @Expose
        private Double top_stock_percent;
        @Expose
        private String ind_class;
        @Expose
        private Double top_stock_current;

        public String getInd_code() {
            return ind_code;
        }

        public void setInd_code(String ind_code) {
            this.ind_code = ind_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getPercent() {
            return percent;
        }

        public void setPercent(Double percent) {
            this.percent = percent;
        }

        public Double getInsuboutl() {
            return insuboutl;
        }

        public void setInsuboutl(Double insuboutl) {
            this.insuboutl = insuboutl;
        }

        public String getTop_stock_symbol() {
            return top_stock_symbol;
        }

        public void setTop_stock_symbol(String top_stock_symbol) {
            this.top_stock_symbol = top_stock_symbol;
        }

        public String getTop_stock_name() {
            return top_stock_name;
        }

        public void setTop_stock_name(String top_stock_name) {
            this.top_stock_name = top_stock_name;
        }

        public Integer getRise_count() {
            return rise_count;
        }

        public void setRise_count(Integer rise_count) {
            this.rise_count = rise_count;
        }

        public Integer getFlat_count() {
            return flat_count;
        }

        public void setFlat_count(Integer flat_count) {
            this.flat_count = flat_count;
        }

        public Integer getFall_count() {
            return fall_count;
        }

        public void setFall_count(Integer fall_count) {
            this.fall_count = fall_count;
        }

        public Double getTurnover_rate() {
            return turnover_rate;
        }

        public void setTurnover_rate(Double turnover_rate) {
            this.turnover_rate = turnover_rate;
        }

        public Double getPercent5d() {
            return percent5d;
        }

        public void setPercent5d(Double percent5d) {
            this.percent5d = percent5d;
        }

        public Double getPercent5m() {
            return percent5m;
        }

        public void setPercent5m(Double percent5m) {
            this.percent5m = percent5m;
        }

        public Double getVolume_ratio() {
            return volume_ratio;
        }

        public void setVolume_ratio(Double volume_ratio) {
            this.volume_ratio = volume_ratio;
        }

        public Double getTop_stock_percent() {
            return top_stock_percent;
        }

        public void setTop_stock_percent(Double top_stock_percent) {
            this.top_stock_percent = top_stock_percent;
        }

        public Double getTop_stock_current() {
            return top_stock_current;
        }

        public void setTop_stock_current(Double top_stock_current) {
            this.top_stock_current = top_stock_current;
        }

        public String getInd_class() {
            return ind_class;
        }

        public void setInd_class(String ind_class) {
            this.ind_class = ind_class;
        }
    }
}
