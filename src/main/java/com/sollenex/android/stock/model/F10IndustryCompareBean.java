/*
 * Carries one industry comparison read by Gson: industry identity strings, report and quote time,
 * avg, max and min summary rows, and a per-stock list of items. ItemBean extends DataBean, so each
 * stock row has the same metric fields as the summary rows plus a name and symbol. Gson fills the
 * inherited fields too. getDataList turns any of these rows into a fixed five-value series.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class F10IndustryCompareBean implements Serializable {
    /**
     * avg uses the qualified nested name while max and min use the short one; all three are the
     * same DataBean type.
     */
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
    private DataBean max;
    @Expose
    private DataBean min;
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

    public DataBean getMax() {
        return max;
    }

    public DataBean getMin() {
        return min;
    }

    public String getQuoteTime() {
        return quoteTime;
    }

    public String getReportName() {
        return reportName;
    }

    /**
     * Every metric field is a boxed Double, so a key missing from the JSON leaves null rather than
     * 0, and getters may return null.
     */
    public static class DataBean implements Serializable {
        @Expose
        private Double avgRoe;
        @Expose
        private Double basicEps;
        @Expose
        private Double grossSellingRate;
        @Expose
        private Double netProfitAtsopc;
        @Expose
        private Double npPerShare;
        @Expose
        private Double operateCashFlowPs;
        @Expose
        private Double pettm;
        @Expose
        private Double totalAssets;
        @Expose
        private Double totalRevenue;
        @Expose
        private Double totalShares;

        public Double getAvgRoe() {
            return avgRoe;
        }

        public Double getBasicEps() {
            return basicEps;
        }

        public Double getGrossSellingRate() {
            return grossSellingRate;
        }

        public Double getNetProfitAtsopc() {
            return netProfitAtsopc;
        }

        public Double getNpPerShare() {
            return npPerShare;
        }

        public Double getOperateCashFlowPs() {
            return operateCashFlowPs;
        }

        public Double getPettm() {
            return pettm;
        }

        public Double getTotalAssets() {
            return totalAssets;
        }

        public Double getTotalRevenue() {
            return totalRevenue;
        }

        public Double getTotalShares() {
            return totalShares;
        }

        /**
         * 雷达图的五项：每股收益、净资产收益率、营业收入、净利润、每股净资产，缺失的记为 0
         */
        public List<Double> getDataList() {
            // A new list is built on every call, so callers may modify it without touching the
            // bean. It always holds exactly five entries.
            List<Double> list = new ArrayList<>();
            // The array fixes the order: index 0 basicEps, 1 avgRoe, 2 totalRevenue, 3
            // netProfitAtsopc, 4 npPerShare. For example, basicEps 1.2 with avgRoe null gives
            // [1.2, 0.0, ...].
            for (Double value : new Double[]{basicEps, avgRoe, totalRevenue, netProfitAtsopc, npPerShare}) {
                // The conditional mixes int 0 and Double, so its type is double. value is unboxed
                // only on the non-null branch, which is why the null test comes first.
                list.add(value == null ? 0 : value);
            }
            return list;
        }
    }

    /**
     * Inherits every metric and getDataList from DataBean and adds only name and symbol.
     */
    public static class ItemBean extends DataBean {
        @Expose
        private String name;
        @Expose
        private String symbol;

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }
    }
}
