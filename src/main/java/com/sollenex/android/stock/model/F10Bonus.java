/*
 * Holds one bonus or dividend record as parsed by Gson, with date-like values kept as raw strings,
 * amounts as Double and several fields typed only as Object. The class does no conversion or
 * validation; each accessor returns exactly what parsing stored.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class F10Bonus {
    @Expose
    private String bonusimpdate;
    @Expose
    private String bonusyear;
    @Expose
    private String cur;
    /**
     * For an Object field Gson picks the Java type from the JSON value: a string becomes String, a
     * number Double, true or false Boolean, an object a LinkedTreeMap, an array an ArrayList, and
     * JSON null or a missing key null. Callers must check the runtime type before casting.
     */
    @Expose
    private Object bonusskratio;
    @Expose
    private Object tranaddskraio;
    /**
     * Values such as recorddate and exrightdate stay as Strings in whatever format the JSON used;
     * sorting or comparing them as dates needs parsing first.
     */
    @Expose
    private String recorddate;
    @Expose
    private String exrightdate;
    /**
     * Double fields stay null when their key is absent, so unboxing getter results needs a null
     * check.
     */
    @Expose
    private Double cdividend;
    @Expose
    private Double fdividendbh;
    @Expose
    private Object tranaddsklistdate;
    @Expose
    private Object bonussklistdate;
    @Expose
    private Object tranaddskaccday;
    @Expose
    private Object bonusskaccday;
    /**
     * symbol is typed Object while secode is a String, so the two cannot be compared directly
     * without a cast or toString.
     */
    @Expose
    private Object symbol;
    @Expose
    private String secode;
    @Expose
    private String divitype;
    @Expose
    private Double taxfdividendbh;
    @Expose
    private Double taxcdividend;
    @Expose
    private String divibegdate;
    /**
     * summarize is stored as received and is not derived from the other fields.
     */
    @Expose
    private String summarize;

    public String getBonusimpdate() {
        return bonusimpdate;
    }

    public void setBonusimpdate(String bonusimpdate) {
        this.bonusimpdate = bonusimpdate;
    }

    public String getBonusyear() {
        return bonusyear;
    }

    public void setBonusyear(String bonusyear) {
        this.bonusyear = bonusyear;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public Object getBonusskratio() {
        return bonusskratio;
    }

    public void setBonusskratio(Object bonusskratio) {
        this.bonusskratio = bonusskratio;
    }

    public Object getTranaddskraio() {
        return tranaddskraio;
    }

    public void setTranaddskraio(Object tranaddskraio) {
        this.tranaddskraio = tranaddskraio;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public String getExrightdate() {
        return exrightdate;
    }

    public void setExrightdate(String exrightdate) {
        this.exrightdate = exrightdate;
    }

    public Double getCdividend() {
        return cdividend;
    }

    public void setCdividend(Double cdividend) {
        this.cdividend = cdividend;
    }

    public Double getFdividendbh() {
        return fdividendbh;
    }

    public void setFdividendbh(Double fdividendbh) {
        this.fdividendbh = fdividendbh;
    }

    public Object getTranaddsklistdate() {
        return tranaddsklistdate;
    }

    public void setTranaddsklistdate(Object tranaddsklistdate) {
        this.tranaddsklistdate = tranaddsklistdate;
    }

    public Object getBonussklistdate() {
        return bonussklistdate;
    }

    public void setBonussklistdate(Object bonussklistdate) {
        this.bonussklistdate = bonussklistdate;
    }

    public Object getTranaddskaccday() {
        return tranaddskaccday;
    }

    public void setTranaddskaccday(Object tranaddskaccday) {
        this.tranaddskaccday = tranaddskaccday;
    }

    public Object getBonusskaccday() {
        return bonusskaccday;
    }

    public void setBonusskaccday(Object bonusskaccday) {
        this.bonusskaccday = bonusskaccday;
    }

    public Object getSymbol() {
        return symbol;
    }

    public void setSymbol(Object symbol) {
        this.symbol = symbol;
    }

    public String getSecode() {
        return secode;
    }

    public void setSecode(String secode) {
        this.secode = secode;
    }

    public String getDivitype() {
        return divitype;
    }

    public void setDivitype(String divitype) {
        this.divitype = divitype;
    }

    public Double getTaxfdividendbh() {
        return taxfdividendbh;
    }

    public void setTaxfdividendbh(Double taxfdividendbh) {
        this.taxfdividendbh = taxfdividendbh;
    }

    public Double getTaxcdividend() {
        return taxcdividend;
    }

    public void setTaxcdividend(Double taxcdividend) {
        this.taxcdividend = taxcdividend;
    }

    public String getDivibegdate() {
        return divibegdate;
    }

    public void setDivibegdate(String divibegdate) {
        this.divibegdate = divibegdate;
    }

    public String getSummarize() {
        return summarize;
    }

    public void setSummarize(String summarize) {
        this.summarize = summarize;
    }

}
