/*
 * One operation record read by Gson, holding an amount, a percent, a Long date, a code_tag, a name
 * and a symbol. All numeric fields are boxed, so each getter may return null and must be checked
 * before unboxing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OperationHistory implements Serializable {
    @Expose
    private Double amt;
    @Expose
    private Integer code_tag;
    @Expose
    private Long date;
    @Expose
    private String name;
    @Expose
    private Double percent;
    @Expose
    private String symbol;

    public Double getAmt() {
        return amt;
    }

    public Integer getCode_tag() {
        return code_tag;
    }

    public Long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public Double getPercent() {
        return percent;
    }

    public String getSymbol() {
        return symbol;
    }
}
