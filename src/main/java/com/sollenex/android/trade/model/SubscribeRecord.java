/*
 * Holds one subscription record as the server reports it, read from JSON through Gson. Unlike
 * SubscribableStock it is not a Parcelable and has no logic beyond field access. Primitive counts
 * and dates read as zero when their key is missing, while cprice and needPayAmount are boxed
 * Doubles and stay null. The nested Status enum gives the record's stage in the subscription
 * process.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * 申购记录结果
 */
public class SubscribeRecord {

    /**
     * Codes for the type field, equal to the values in SubscribableStock, so the two models can be
     * compared by type with either set of constants.
     */
    public static final int TYPE_STOCK = 1;
    public static final int TYPE_BONDS = 2;
    @Expose
    private String sname; /*股票名称*/
    @Expose
    private String scode; /*新股代码*/
    @Expose
    private String symbol; /*新股代码*/
    /**
     * Boxed so an absent price stays null; callers unboxing it into a double must check for null
     * first.
     */
    @Expose
    private Double cprice; /*申购价格*/
    /**
     * amount, damout, winAmount, confirmAmount and giveupAmount are ints, so a fractional number
     * in the JSON fails to parse instead of being rounded.
     */
    @Expose
    private int amount; /*申购数量*/
    @Expose
    private long onlSubbegDate; /*申购日*/
    @Expose
    private long onlDistrDate; /*派发日期*/
    @Expose
    private long onlLotwinerStpubDate; /*新股中签时间*/
    @Expose
    private int damout; /*有效申购量*/
    @Expose
    private long confirmDay; /*资金解冻日*/
    @Expose
    private long startNo;
    @Expose
    private int winAmount; /*中签数*/
    /**
     * A primitive double, so a missing value reads as 0.0 rather than null as needPayAmount would.
     */
    @Expose
    private double totalAmount; /*总金额*/
    @Expose
    private int confirmAmount; /*缴款数*/
    @Expose
    private int giveupAmount; /*放弃数*/
    @Expose
    private String stockCode; /*申购代码*/
    /**
     * Gson maps the JSON string to the constant with the same name; a string matching no constant
     * leaves status null, so code reading it needs a null case.
     */
    @Expose
    private Status status;
    @Expose
    private long payDay; /*交割日*/
    @Expose
    private Double needPayAmount; /*需要缴款金额*/
    /**
     * Compared with TYPE_STOCK and TYPE_BONDS; a missing key leaves 0, which matches neither.
     */
    @Expose
    private int type;

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Double getCprice() {
        return cprice;
    }

    public void setCprice(Double cprice) {
        this.cprice = cprice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getOnlSubbegDate() {
        return onlSubbegDate;
    }

    public void setOnlSubbegDate(long onlSubbegDate) {
        this.onlSubbegDate = onlSubbegDate;
    }

    public long getOnlDistrDate() {
        return onlDistrDate;
    }

    public void setOnlDistrDate(long onlDistrDate) {
        this.onlDistrDate = onlDistrDate;
    }

    public long getOnlLotwinerStpubDate() {
        return onlLotwinerStpubDate;
    }

    public void setOnlLotwinerStpubDate(long onlLotwinerStpubDate) {
        this.onlLotwinerStpubDate = onlLotwinerStpubDate;
    }

    public int getDamout() {
        return damout;
    }

    public void setDamout(int damout) {
        this.damout = damout;
    }

    public long getConfirmDay() {
        return confirmDay;
    }

    public void setConfirmDay(long confirmDay) {
        this.confirmDay = confirmDay;
    }

    public long getStartNo() {
        return startNo;
    }

    public void setStartNo(long startNo) {
        this.startNo = startNo;
    }

    public int getWinAmount() {
        return winAmount;
    }

    public void setWinAmount(int winAmount) {
        this.winAmount = winAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getConfirmAmount() {
        return confirmAmount;
    }

    public void setConfirmAmount(int confirmAmount) {
        this.confirmAmount = confirmAmount;
    }

    public int getGiveupAmount() {
        return giveupAmount;
    }

    public void setGiveupAmount(int giveupAmount) {
        this.giveupAmount = giveupAmount;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getPayDay() {
        return payDay;
    }

    public void setPayDay(long payDay) {
        this.payDay = payDay;
    }

    public Double getNeedPayAmount() {
        return needPayAmount;
    }

    public void setNeedPayAmount(Double needPayAmount) {
        this.needPayAmount = needPayAmount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    //申购状态  (申购/已配/未配/待缴款/已缴款/未缴款/已缴/不予放弃/部分放弃/全部放弃/未溢价放弃/失败/完成/可缴款/历史失败)
    public enum Status {
        PURCHASE,
        NUMBER,
        UNSUCCESS,
        SUCCESS_UNPAY,
        SUCCESS_PAY,
        UNPAY,
        PAY,
        FREEZE,
        PARTGIVEUP,
        GIVEUP,
        NOGIVEUP,
        FAIL,
        FINISH,
        CONFIRM,
        HISFAIL;
    }
}
