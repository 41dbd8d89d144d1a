package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ShareHoldingBean implements Serializable {
    @Expose
    private List<ShareHolding> items;

    public List<ShareHolding> getItems() {
        return items;
    }

    public static class ShareHolding implements Serializable {
        @Expose
        private Double close;
        @Expose
        private String floatSharesRatio;
        @Expose
        public boolean isTime;
        @Expose
        private Long netDealShares;
        @Expose
        private String percent;
        @Expose
        private String shareHolding;
        @Expose
        private Long timestamp;

        public Double getClose() {
            return close;
        }

        public String getFloatSharesRatio() {
            return floatSharesRatio;
        }

        public Long getNetDealShares() {
            return netDealShares;
        }

        public String getPercent() {
            return percent;
        }

        public String getShareHolding() {
            return shareHolding;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }
}
