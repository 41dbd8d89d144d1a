package com.sollenex.android.stock.finance.fragment;

/**
 * 财务筛选
 */
public enum FinanceFilter {
    /**
     * label is the text shown in the period picker and sent with tracking events.
     */
    Q_All("全部", ""),
    Q_YEAR("年报", "Q4"),
    Q_MIDDLE("中报", "Q2"),
    Q_ONE("一季报", "Q1"),
    Q_TWO("三季报", "Q3"),

    S_All("全部单季度", "S0"),
    S_ONE("一季度", "S1"),
    S_TWO("二季度", "S2"),
    S_THREE("三季度", "S3"),
    S_FOUR("四季度", "S4");
    public String label;
    public String type;

    FinanceFilter(String label, String type) {
        this.label = label;
        this.type = type;

    }

}
