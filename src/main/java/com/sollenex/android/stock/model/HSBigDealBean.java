/*
 * Holds a day's big-deal summary, with amount_percent, avg_premium and total_amount as nullable
 * Doubles plus the individual deals in items. Gson fills the fields, and callers read them through
 * getters.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HSBigDealBean implements Serializable {
    @Expose
    private Double amount_percent;
    @Expose
    private Double avg_premium;
    /**
     * items is null when the key is missing, and getItems hands back the stored list itself.
     */
    @Expose
    private List<ItemsBean> items;
    @Expose
    private Double total_amount;

    public Double getAmount_percent() {
        return amount_percent;
    }

    public Double getAvg_premium() {
        return avg_premium;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public Double getTotal_amount() {
        return total_amount;
    }

    public static class ItemsBean implements Serializable {
        /**
         * amount is a primitive double that reads 0 when absent. close and trans_price arrive as
         * strings and premium as a nullable Double, so each needs its own handling before
         * comparison.
         */
        @Expose
        private double amount;
        @Expose
        private String buyBranchName;
        @Expose
        private String close;
        @Expose
        private String name;
        @Expose
        private Double premium;
        @Expose
        private String sellBranchName;
        @Expose
        private String symbol;
        /**
         * tick_size is a primitive int and reads 0 when the key is absent.
         */
        @Expose
        private int tick_size;
        @Expose
        private String trans_price;

        public double getAmount() {
            return amount;
        }

        public String getBuyBranchName() {
            return buyBranchName;
        }

        public String getClose() {
            return close;
        }

        public String getName() {
            return name;
        }

        public Double getPremium() {
            return premium;
        }

        public String getSellBranchName() {
            return sellBranchName;
        }

        public String getSymbol() {
            return symbol;
        }

        public int getTick_size() {
            return tick_size;
        }

        public String getTrans_price() {
            return trans_price;
        }
    }
}
