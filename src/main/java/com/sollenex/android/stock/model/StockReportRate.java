/*
 * Holds one analyst-rating summary for a symbol as a plain Gson data object. Gson fills the fields
 * from JSON keys that match the field names, and callers read them back through getters and
 * setters that do no checks or conversion. When Gson is built with
 * excludeFieldsWithoutExposeAnnotation, only fields marked @Expose are read or written, and every
 * field here carries it.
 */
package com.sollenex.android.stock.model;

public class StockReportRate {
    @com.google.gson.annotations.Expose
    private String symbol;
    /**
     * A primitive int, so a response without this key leaves it at 0 rather than null, unlike the
     * Integer counts below.
     */
    @com.google.gson.annotations.Expose
    private int statisticMonth;
    @com.google.gson.annotations.Expose
    private String compositeRating;
    /**
     * The agency counts are boxed Integer, so an absent or JSON null value stays null. Unboxing
     * one into an int without a null check throws NullPointerException.
     */
    @com.google.gson.annotations.Expose
    private Integer buyAgencyNum;
    @com.google.gson.annotations.Expose
    private Integer increaseAgencyNum;
    @com.google.gson.annotations.Expose
    private Integer neutralAgencyNum;
    @com.google.gson.annotations.Expose
    private Integer sellAgencyNum;
    @com.google.gson.annotations.Expose
    private Integer reduceAgencyNum;
    @com.google.gson.annotations.Expose
    private Integer ratingAgencyNum;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getStatisticMonth() {
        return statisticMonth;
    }

    public void setStatisticMonth(int statisticMonth) {
        this.statisticMonth = statisticMonth;
    }

    public String getCompositeRating() {
        return compositeRating;
    }

    public void setCompositeRating(String compositeRating) {
        this.compositeRating = compositeRating;
    }

    public Integer getBuyAgencyNum() {
        return buyAgencyNum;
    }

    public void setBuyAgencyNum(Integer buyAgencyNum) {
        this.buyAgencyNum = buyAgencyNum;
    }

    public Integer getIncreaseAgencyNum() {
        return increaseAgencyNum;
    }

    public void setIncreaseAgencyNum(Integer increaseAgencyNum) {
        this.increaseAgencyNum = increaseAgencyNum;
    }

    public Integer getNeutralAgencyNum() {
        return neutralAgencyNum;
    }

    public void setNeutralAgencyNum(Integer neutralAgencyNum) {
        this.neutralAgencyNum = neutralAgencyNum;
    }

    public Integer getSellAgencyNum() {
        return sellAgencyNum;
    }

    public void setSellAgencyNum(Integer sellAgencyNum) {
        this.sellAgencyNum = sellAgencyNum;
    }

    public Integer getReduceAgencyNum() {
        return reduceAgencyNum;
    }

    public void setReduceAgencyNum(Integer reduceAgencyNum) {
        this.reduceAgencyNum = reduceAgencyNum;
    }

    public Integer getRatingAgencyNum() {
        return ratingAgencyNum;
    }

    public void setRatingAgencyNum(Integer ratingAgencyNum) {
        this.ratingAgencyNum = ratingAgencyNum;
    }
}
