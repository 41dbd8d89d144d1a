/*
 * Holds one page of margin-trading rows read from JSON: a list of DataEntry items, a reported
 * count and a tdDate value. Each DataEntry carries a category, an industry code, symbol and name,
 * plus buy, net-buy and balance amounts, each paired with a ratio. Every numeric field is a
 * primitive, so keys absent from the JSON read as 0 and cannot be told apart from real zeros.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MarginListData {
    /**
     * Null when the JSON has no items key. count is read separately and is not derived from this
     * list, so the two are not kept in step.
     */
    @Expose
    private List<DataEntry> items;
    @Expose
    private int count;
    /**
     * tdDate appears both on the page and on each DataEntry. They are parsed independently, and
     * nothing here checks that they agree or converts them to a date type.
     */
    @Expose
    private long tdDate;

    public List<DataEntry> getItems() {
        return items;
    }

    public void setItems(List<DataEntry> items) {
        this.items = items;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTdDate() {
        return tdDate;
    }

    public void setTdDate(long tdDate) {
        this.tdDate = tdDate;
    }

    /**
     * One row. Its String fields stay null when their keys are missing, while every amount, ratio
     * and percent falls back to 0.0.
     */
    public static class DataEntry {
        @Expose
        private String category;
        @Expose
        private String indCode;
        @Expose
        private String symbol;
        @Expose
        private String name;
        @Expose
        private double percent;
        /**
         * Each amount field is followed by a matching Ratio field. The ratio is read from JSON,
         * not computed from the amount here, so changing one through its setter leaves the other
         * unchanged.
         */
        @Expose
        private double marginTradingBuyAmt;
        @Expose
        private double marginTradingBuyAmtRatio;
        @Expose
        private double marginTradingNetBuyAmt;
        @Expose
        private double marginTradingNetBuyAmtRatio;
        @Expose
        private double marginTradingAmtBalance;
        @Expose
        private double marginTradingAmtBalanceRatio;
        /**
         * balancePercent is held apart from marginTradingAmtBalanceRatio. Both are stored as
         * given, and neither is derived from the other.
         */
        @Expose
        private double balancePercent;
        @Expose
        private long tdDate;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getIndCode() {
            return indCode;
        }

        public void setIndCode(String indCode) {
            this.indCode = indCode;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPercent() {
            return percent;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }

        public double getMarginTradingBuyAmt() {
            return marginTradingBuyAmt;
        }

        public void setMarginTradingBuyAmt(double marginTradingBuyAmt) {
            this.marginTradingBuyAmt = marginTradingBuyAmt;
        }

        public double getMarginTradingBuyAmtRatio() {
            return marginTradingBuyAmtRatio;
        }

        public void setMarginTradingBuyAmtRatio(double marginTradingBuyAmtRatio) {
            this.marginTradingBuyAmtRatio = marginTradingBuyAmtRatio;
        }

        public double getMarginTradingNetBuyAmt() {
            return marginTradingNetBuyAmt;
        }

        public void setMarginTradingNetBuyAmt(double marginTradingNetBuyAmt) {
            this.marginTradingNetBuyAmt = marginTradingNetBuyAmt;
        }

        public double getMarginTradingNetBuyAmtRatio() {
            return marginTradingNetBuyAmtRatio;
        }

        public void setMarginTradingNetBuyAmtRatio(double marginTradingNetBuyAmtRatio) {
            this.marginTradingNetBuyAmtRatio = marginTradingNetBuyAmtRatio;
        }

        public double getMarginTradingAmtBalance() {
            return marginTradingAmtBalance;
        }

        public void setMarginTradingAmtBalance(double marginTradingAmtBalance) {
            this.marginTradingAmtBalance = marginTradingAmtBalance;
        }

        public double getMarginTradingAmtBalanceRatio() {
            return marginTradingAmtBalanceRatio;
        }

        public void setMarginTradingAmtBalanceRatio(double marginTradingAmtBalanceRatio) {
            this.marginTradingAmtBalanceRatio = marginTradingAmtBalanceRatio;
        }

        public double getBalancePercent() {
            return balancePercent;
        }

        public void setBalancePercent(double balancePercent) {
            this.balancePercent = balancePercent;
        }

        public long getTdDate() {
            return tdDate;
        }

        public void setTdDate(long tdDate) {
            this.tdDate = tdDate;
        }
    }
}
