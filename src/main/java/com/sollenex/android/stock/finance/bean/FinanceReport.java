/*
 * Gson model of balance-sheet data: a currency, an organization type and one item per report
 * period. Field names match the JSON keys directly, since no @SerializedName is used.
 */
package com.sollenex.android.stock.finance.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FinanceReport {

    @Expose
    private String currency;

    @Expose
    private List<BalanceSheetItem> list;

    @Expose
    private int org_type;


    public static class BalanceSheetItem {

        // 报表时间
        @Expose
        private long report_date;

        // 报表名称
        @Expose
        private String report_name;

        // 货币资金
        @Expose
        private List<Long> currency_funds;

        // 交易性金融资产
        @Expose
        private List<Long> tradable_fnncl_assets;

        // 应收票据
        @Expose
        private List<Double> bills_receivable;
    }
}
