/*
 * Gson model of a stock's finance indicators: its name, latest report name, currency, organization
 * type and per-period summaries.
 */
package com.sollenex.android.stock.finance.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票的财经指标
 */

public class QuoteFinanceData {

    @Expose public String quote_name = "";

    @Expose public String last_report_name = "";
    @Expose public String currency = "";
    @Expose public List<PeriodSummary> list = new ArrayList<>();

    @Expose public int org_type;

    /**
     * 某报告期的数据汇总
     */
    public static class PeriodSummary {
        /**
         * Strings and lists default to empty, so fields missing from the JSON still read as
         * non-null.
         */
        @Expose public String report_name = "";
        @Expose public long report_date;
        @Expose public List<Double> total_revenue = new ArrayList<>();
        @Expose public List<Double> net_profit = new ArrayList<>();
        @Expose public List<Double> op = new ArrayList<>();

    }

}
