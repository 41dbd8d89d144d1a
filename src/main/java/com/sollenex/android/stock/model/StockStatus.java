/*
 * Maps the server's numeric status codes to constants. Gson matches a code through each constant's
 * SerializedName string, while value() gives the same number and description() a display label.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.SerializedName;

/**
 * 股票状态：服务端以数字 flag / status 表示
 */
public enum StockStatus {
    @SerializedName("1")
    LISTED(1, "上市"),
    @SerializedName("2")
    UNLISTED(2, "未上市"),
    @SerializedName("3")
    SUSPEND(3, "停牌"),
    @SerializedName("4")
    DELIST(4, "退市");

    /**
     * Must stay equal to the constant's SerializedName string, because Gson reads the annotation
     * and not this field.
     */
    private final int value;
    private final String description;

    StockStatus(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int value() {
        return value;
    }

    public String description() {
        return description;
    }
}
