package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShareHoldingBean implements Serializable {
    @Expose
    private boolean items;

    public boolean getItems() {
        return items;
    }

    public static class ShareHolding implements Serializable {
        @Expose
        private Double close;
        @Expose
        private double floatSharesRatio;
        @Expose
        public boolean isTime;
        @Expose
        private Long netDealShares;
        @Expose
        private double percent;
        @Expose
        private double shareHolding;
        @Expose
        private boolean timestamp;

        public Double getClose() {
            return close;
        }

        public double getFloatSharesRatio() {
            return floatSharesRatio;
        }

        public Long getNetDealShares() {
            return netDealShares;
        }

        public double getPercent() {
            return percent;
        }

        public double getShareHolding() {
            return shareHolding;
        }

        public boolean getTimestamp() {
            return timestamp;
        }
    }
}
