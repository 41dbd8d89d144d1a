/*
 * Holds one capital flow record for a symbol as mapped by Gson from JSON: an overall total, inflow
 * and outflow amounts and percentages split into four order-size tiers, and the inSubOut fields
 * for the total and each tier. The class only stores and returns values and does no arithmetic, so
 * any agreement between inTotal, outTotal and the inSubOut fields depends entirely on the data
 * that fills it. Every numeric field is a boxed Double or Long, so a key missing from the JSON
 * leaves null, and unboxing such a getter result into a primitive throws NullPointerException.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * 大资金流向
 */
public class CapFlow {

    @Expose
    private String id;

    @Expose
    private String symbol;

    @Expose
    private String date;

    /**
     * time is a Long while date is a String; the two are stored independently and nothing here
     * keeps them consistent.
     */
    @Expose
    private Long time;

    /**
     * 总流向
     */
    @Expose
    private Double total;

    @Expose
    private Double inTotal;

    /**
     * 特大单流入额
     */
    @Expose
    private Double inXl;

    /**
     * The Pct fields sit beside each tier amount as separate values; nothing here derives them
     * from the amounts, so a null percentage does not imply a null amount or the reverse.
     */
    @Expose
    private Double inXlPct;

    /**
     * 大单流入额
     */
    @Expose
    private Double inL;

    @Expose
    private Double inLPct;

    /**
     * 中单流入额
     */
    @Expose
    private Double inM;

    @Expose
    private Double inMPct;

    /**
     * 小单流入额
     */
    @Expose
    private Double inS;

    @Expose
    private Double inSPct;

    /**
     * outTotal mirrors inTotal for the outflow side, with the same four tiers following it in the
     * same Xl, L, M, S order.
     */
    @Expose
    private Double outTotal;

    /**
     * 特大单流出额
     */
    @Expose
    private Double outXl;

    @Expose
    private Double outXlPct;

    /**
     * 大单流出额
     */
    @Expose
    private Double outL;

    @Expose
    private Double outLPct;

    /**
     * 中单流出额
     */
    @Expose
    private Double outM;

    @Expose
    private Double outMPct;

    /**
     * 小单流出额
     */
    @Expose
    private Double outS;

    @Expose
    private Double outSPct;

    /**
     * The five inSubOut fields cover the total and the same four tiers; like the rest they are
     * stored as received, with no check against the in and out fields above.
     */
    @Expose
    private Double inSubOutTotal;

    @Expose
    private Double inSubOutXl;

    @Expose
    private Double inSubOutL;

    @Expose
    private Double inSubOutM;

    @Expose
    private Double inSubOutS;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Getters return the stored reference unchanged, so callers see null for any value not present
     * in the parsed JSON.
     */
    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getInTotal() {
        return inTotal;
    }

    public void setInTotal(Double inTotal) {
        this.inTotal = inTotal;
    }

    public Double getInXl() {
        return inXl;
    }

    public void setInXl(Double inXl) {
        this.inXl = inXl;
    }

    public Double getInXlPct() {
        return inXlPct;
    }

    public void setInXlPct(Double inXlPct) {
        this.inXlPct = inXlPct;
    }

    public Double getInL() {
        return inL;
    }

    public void setInL(Double inL) {
        this.inL = inL;
    }

    public Double getInLPct() {
        return inLPct;
    }

    public void setInLPct(Double inLPct) {
        this.inLPct = inLPct;
    }

    public Double getInM() {
        return inM;
    }

    public void setInM(Double inM) {
        this.inM = inM;
    }

    public Double getInMPct() {
        return inMPct;
    }

    public void setInMPct(Double inMPct) {
        this.inMPct = inMPct;
    }

    public Double getInS() {
        return inS;
    }

    public void setInS(Double inS) {
        this.inS = inS;
    }

    public Double getInSPct() {
        return inSPct;
    }

    public void setInSPct(Double inSPct) {
        this.inSPct = inSPct;
    }

    public Double getOutTotal() {
        return outTotal;
    }

    public void setOutTotal(Double outTotal) {
        this.outTotal = outTotal;
    }

    public Double getOutXl() {
        return outXl;
    }

    public void setOutXl(Double outXl) {
        this.outXl = outXl;
    }

    public Double getOutXlPct() {
        return outXlPct;
    }

    public void setOutXlPct(Double outXlPct) {
        this.outXlPct = outXlPct;
    }

    public Double getOutL() {
        return outL;
    }

    public void setOutL(Double outL) {
        this.outL = outL;
    }

    public Double getOutLPct() {
        return outLPct;
    }

    public void setOutLPct(Double outLPct) {
        this.outLPct = outLPct;
    }

    public Double getOutM() {
        return outM;
    }

    public void setOutM(Double outM) {
        this.outM = outM;
    }

    public Double getOutMPct() {
        return outMPct;
    }

    public void setOutMPct(Double outMPct) {
        this.outMPct = outMPct;
    }

    public Double getOutS() {
        return outS;
    }

    public void setOutS(Double outS) {
        this.outS = outS;
    }

    public Double getOutSPct() {
        return outSPct;
    }

    public void setOutSPct(Double outSPct) {
        this.outSPct = outSPct;
    }

    public Double getInSubOutTotal() {
        return inSubOutTotal;
    }

    public void setInSubOutTotal(Double inSubOutTotal) {
        this.inSubOutTotal = inSubOutTotal;
    }

    public Double getInSubOutXl() {
        return inSubOutXl;
    }

    public void setInSubOutXl(Double inSubOutXl) {
        this.inSubOutXl = inSubOutXl;
    }

    public Double getInSubOutL() {
        return inSubOutL;
    }

    public void setInSubOutL(Double inSubOutL) {
        this.inSubOutL = inSubOutL;
    }

    public Double getInSubOutM() {
        return inSubOutM;
    }

    public void setInSubOutM(Double inSubOutM) {
        this.inSubOutM = inSubOutM;
    }

    public Double getInSubOutS() {
        return inSubOutS;
    }

    public void setInSubOutS(Double inSubOutS) {
        this.inSubOutS = inSubOutS;
    }
}
