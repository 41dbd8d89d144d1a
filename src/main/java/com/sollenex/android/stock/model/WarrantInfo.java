/*
 * Holds one warrant row: identity, price change, volume and amount, expiry, strike, ratios,
 * gearing, call-price distances and delta. The market fields are @Expose, with JSON keys equal to
 * their camelCase field names; isDelay is not exposed and is set only through setDelay. Every
 * numeric field is primitive, so an absent value reads as 0 and cannot be told apart from a real
 * zero.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class WarrantInfo {
    @Expose
    private String code;    //证券代号
    @Expose
    private String name;    //证券名称
    @Expose
    private String symbol;
    /**
     * Gson does not assign a JSON null to a primitive field, so a null or missing price leaves
     * current, chg and percent at 0.0.
     */
    @Expose
    private double current; //权证现价
    @Expose
    private double chg; //涨跌
    @Expose
    private double percent; //涨跌幅
    @Expose
    private long volume; //量
    @Expose
    private double amount; //额
    /**
     * expirationDate is a long, unlike the String expiration date in WarrantArgumentsInfo; this
     * class does not fix its unit.
     */
    @Expose
    private long expirationDate; //到期日
    @Expose
    private double strikePrice;    //行权价
    @Expose
    private double outstandingRatio; //流通比
    @Expose
    private double premiumRate; //溢价率
    /**
     * moneyness is a double here, while the query filter of the same name is text.
     */
    @Expose
    private double moneyness;//价内/外
    @Expose
    private double impliedVolatility;// 隐含波动率
    @Expose
    private double effectiveGearing; //实际杠杆
    @Expose
    private double callPrice; //收回价
    /**
     * distanceCallPrice and distanceCallRate are separate values, each read from its own key;
     * neither is computed here from callPrice and current.
     */
    @Expose
    private double distanceCallPrice; //距收回价
    @Expose
    private double distanceCallRate; //距收回价
    @Expose
    private double gearingRatio; //杠杆比率
    @Expose
    private double conversionRatio; //换股比例
    @Expose
    private double delta; //Delta

    private boolean isDelay = false;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getChg() {
        return chg;
    }

    public void setChg(double chg) {
        this.chg = chg;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public double getOutstandingRatio() {
        return outstandingRatio;
    }

    public void setOutstandingRatio(double outstandingRatio) {
        this.outstandingRatio = outstandingRatio;
    }

    public double getPremiumRate() {
        return premiumRate;
    }

    public void setPremiumRate(double premiumRate) {
        this.premiumRate = premiumRate;
    }

    public double getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(double moneyness) {
        this.moneyness = moneyness;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(double impliedVolatility) {
        this.impliedVolatility = impliedVolatility;
    }

    public double getEffectiveGearing() {
        return effectiveGearing;
    }

    public void setEffectiveGearing(double effectiveGearing) {
        this.effectiveGearing = effectiveGearing;
    }

    public double getCallPrice() {
        return callPrice;
    }

    public void setCallPrice(double callPrice) {
        this.callPrice = callPrice;
    }

    public double getDistanceCallPrice() {
        return distanceCallPrice;
    }

    public void setDistanceCallPrice(double distanceCallPrice) {
        this.distanceCallPrice = distanceCallPrice;
    }

    public double getGearingRatio() {
        return gearingRatio;
    }

    public void setGearingRatio(double gearingRatio) {
        this.gearingRatio = gearingRatio;
    }

    public double getConversionRatio() {
        return conversionRatio;
    }

    public void setConversionRatio(double conversionRatio) {
        this.conversionRatio = conversionRatio;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    /**
     * The getter is isDelay and the setter is setDelay, so a JavaBeans-style lookup sees a
     * property named delay while the field is named isDelay.
     */
    public boolean isDelay() {
        return isDelay;
    }

    public void setDelay(boolean delay) {
        isDelay = delay;
    }

    public double getDistanceCallRate() {
        return distanceCallRate;
    }

    public void setDistanceCallRate(double distanceCallRate) {
        this.distanceCallRate = distanceCallRate;
    }
}
