package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockQuoteV4 implements Serializable {
    @Expose
    private double amount;
    @Expose
    private double amplitude;
    @Expose
    private boolean badgesExist;
    @Expose
    private double change;
    @Expose
    private String closedAt;
    @Expose
    private String code;
    @Expose
    private double current;
    @Expose
    private double currentExt;
    @Expose
    private double dailyGain;
    @Expose
    private String exchange;
    @Expose
    private double fallStop;
    @Expose
    private int flag;
    @Expose
    private double floatMarketCapital;
    @Expose
    private double historyPercentage;
    @Expose
    private double lastClose;
    @Expose
    private int lotSize;
    @Expose
    private String market;
    @Expose
    private double marketCapital;
    @Expose
    private String name;
    @Expose
    private String netValue;
    @Expose
    private double pb;
    @Expose
    private double peTtm;
    @Expose
    private float percentExt;
    @Expose
    private double percentage;
    @Expose
    private float ppChange;
    @Expose
    private String releaseDate;
    @Expose
    private double riseStop;
    @Expose
    private String symbol;
    @Expose
    private int tickSize;
    @Expose
    private long timestampExt;
    @Expose
    private String turnoverRate;
    @Expose
    private int type;
    @Expose
    private double volume;
    @Expose
    private double volumeRatio;
    @Expose
    private double yearChange;

    public double getAmount() {
        return amount;
    }

    public double getAmplitude() {
        return amplitude;
    }

    public boolean getBadgesExist() {
        return badgesExist;
    }

    public double getChange() {
        return change;
    }

    public String getClosedAt() {
        return closedAt;
    }

    public String getCode() {
        return code;
    }

    public double getCurrent() {
        return current;
    }

    public double getCurrentExt() {
        return currentExt;
    }

    public double getDailyGain() {
        return dailyGain;
    }

    public String getExchange() {
        return exchange;
    }

    public double getFallStop() {
        return fallStop;
    }

    public int getFlag() {
        return flag;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public double getHistoryPercentage() {
        return historyPercentage;
    }

    public double getLastClose() {
        return lastClose;
    }

    public int getLotSize() {
        return lotSize;
    }

    public String getMarket() {
        return market;
    }

    public double getMarketCapital() {
        return marketCapital;
    }

    public String getName() {
        return name;
    }

    public String getNetValue() {
        return netValue;
    }

    public double getPb() {
        return pb;
    }

    public double getPeTtm() {
        return peTtm;
    }

    public float getPercentExt() {
        return percentExt;
    }

    public double getPercentage() {
        return percentage;
    }

    public float getPpChange() {
        return ppChange;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public double getRiseStop() {
        return riseStop;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTickSize() {
        return tickSize;
    }

    public long getTimestampExt() {
        return timestampExt;
    }

    public String getTurnoverRate() {
        return turnoverRate;
    }

    public int getType() {
        return type;
    }

    public double getVolume() {
        return volume;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    public double getYearChange() {
        return yearChange;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setFloatMarketCapital(double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public void setMarketCapital(double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTurnoverRate(String turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setYearChange(double yearChange) {
        this.yearChange = yearChange;
    }
}
