package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class F10IndustryCompareBean implements Serializable {
    @Expose
    private F10IndustryCompareBean.DataBean avg;
    @Expose
    private String indClass;
    @Expose
    private String indCode;
    @Expose
    private String indName;
    @Expose
    private List<ItemBean> items;
    @Expose
    private String max;
    @Expose
    private String min;
    @Expose
    private String quoteTime;
    @Expose
    private String reportName;

    public F10IndustryCompareBean.DataBean getAvg() {
        return avg;
    }

    public String getIndClass() {
        return indClass;
    }

    public String getIndCode() {
        return indCode;
    }

    public String getIndName() {
        return indName;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }

    public String getQuoteTime() {
        return quoteTime;
    }

    public String getReportName() {
        return reportName;
    }

    public static class DataBean implements Serializable {
        @Expose
        private String avgRoe;
        @Expose
        private String basicEps;
        @Expose
        private String grossSellingRate;
        @Expose
        private String netProfitAtsopc;
        @Expose
        private String npPerShare;
        @Expose
        private String operateCashFlowPs;
        @Expose
        private String pettm;
        @Expose
        private String totalAssets;
        @Expose
        private String totalRevenue;
        @Expose
        private String totalShares;

        public String getAvgRoe() {
            return avgRoe;
        }

        public String getBasicEps() {
            return basicEps;
        }

        public String getGrossSellingRate() {
            return grossSellingRate;
        }

        public String getNetProfitAtsopc() {
            return netProfitAtsopc;
        }

        public String getNpPerShare() {
            return npPerShare;
        }

        public String getOperateCashFlowPs() {
            return operateCashFlowPs;
        }

        public String getPettm() {
            return pettm;
        }

        public String getTotalAssets() {
            return totalAssets;
        }

        public String getTotalRevenue() {
            return totalRevenue;
        }

        public String getTotalShares() {
            return totalShares;
        }
    }

    public static class ItemBean implements Serializable {
        @Expose
        private String avgRoe;
        @Expose
        private String basicEps;
        @Expose
        private String grossSellingRate;
        @Expose
        private String name;
        @Expose
        private String netProfitAtsopc;
        @Expose
        private String npPerShare;
        @Expose
        private String operateCashFlowPs;
        @Expose
        private String pettm;
        @Expose
        private String symbol;
        @Expose
        private String totalAssets;
        @Expose
        private String totalRevenue;
        @Expose
        private String totalShares;

        public String getAvgRoe() {
            return avgRoe;
        }

        public String getBasicEps() {
            return basicEps;
        }

        public String getGrossSellingRate() {
            return grossSellingRate;
        }

        public String getName() {
            return name;
        }

        public String getNetProfitAtsopc() {
            return netProfitAtsopc;
        }

        public String getNpPerShare() {
            return npPerShare;
        }

        public String getOperateCashFlowPs() {
            return operateCashFlowPs;
        }

        public String getPettm() {
            return pettm;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getTotalAssets() {
            return totalAssets;
        }

        public String getTotalRevenue() {
            return totalRevenue;
        }

        public String getTotalShares() {
            return totalShares;
        }
    }
}
