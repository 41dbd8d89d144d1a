/*
 * Wraps a list of ShareHolding points. Each point has a close price, a holding amount, its float
 * ratio and percent, a net deal share count and a timestamp. The private fields are read through
 * getters, while isTime is public and has no getter.
 */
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
        private Double floatSharesRatio;
        /**
         * Primitive, so it reads false until set, unlike the boxed fields beside it, which stay
         * null.
         */
        @Expose
        public boolean isTime;
        @Expose
        private Long netDealShares;
        @Expose
        private Double percent;
        @Expose
        private Double shareHolding;
        @Expose
        private Long timestamp;

        public Double getClose() {
            return close;
        }

        public Double getFloatSharesRatio() {
            return floatSharesRatio;
        }

        public Long getNetDealShares() {
            return netDealShares;
        }

        public Double getPercent() {
            return percent;
        }

        public Double getShareHolding() {
            return shareHolding;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }
}
