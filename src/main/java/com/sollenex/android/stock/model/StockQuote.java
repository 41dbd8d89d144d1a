package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockQuote implements Serializable {
    @Expose
    public String _originalJson;
    @Expose
    public double amount;
    @Expose
    public float amplitude;
    @Expose
    private String arg0;
    @Expose
    private String arg1;
    @Expose
    private int arg2;
    @Expose
    public double change;
    @Expose
    public String code;
    @Expose
    public String currency;
    @Expose
    private String currencyUnit;
    @Expose
    public String current;
    @Expose
    public String exchange;
    @Expose
    public double floatMarketCapital;
    @Expose
    private boolean gangGuTong;
    @Expose
    public String high;
    @Expose
    private boolean huGuTong;
    @Expose
    private boolean illegalType;
    @Expose
    private String increment;
    @Expose
    private String issueType;
    @Expose
    public double lastClose;
    @Expose
    public double limitDown;
    @Expose
    public double limitUp;
    @Expose
    public double lotSize;
    @Expose
    public String low;
    @Expose
    public String market;
    @Expose
    public double marketCapital;
    @Expose
    public String name;
    @Expose
    public String open;
    @Expose
    public String originalJson;
    @Expose
    private int pb;
    @Expose
    private double peTtm;
    @Expose
    public double percent;
    @Expose
    private String percent5m;
    @Expose
    public double ppChange;
    @Expose
    public double ppCurrent;
    @Expose
    public double ppPercent;
    @Expose
    public String ppTimestamp;
    @Expose
    private boolean shenGuTong;
    @Expose
    public int status;
    @Expose
    private Stock stock;
    @Expose
    public String symbol;
    @Expose
    public double tickSize;
    @Expose
    public String timestamp;
    @Expose
    public String turnoverRate;
    @Expose
    public double type;
    @Expose
    public String underlyingSymbol;
    @Expose
    public double volume;
    @Expose
    private double volumeRatio;

    public StockQuote() {
    }

    public StockQuote(Stock stock) {
        this.stock = stock;
    }

    public StockQuote(String arg0, String arg1, int arg2) {
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public double getAmount() {
        return amount;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public String getCode() {
        return code;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public String getCurrent() {
        return current;
    }

    public String getExchange() {
        return exchange;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public String getIncrement() {
        return increment;
    }

    public String getIssueType() {
        return issueType;
    }

    public double getLastClose() {
        return lastClose;
    }

    public double getLimitDown() {
        return limitDown;
    }

    public double getLimitUp() {
        return limitUp;
    }

    public double getLotSize() {
        return lotSize;
    }

    public double getMarketCapital() {
        return marketCapital;
    }

    public String getName() {
        return name;
    }

    public int getPb() {
        return pb;
    }

    public double getPeTtm() {
        return peTtm;
    }

    public double getPercent() {
        return percent;
    }

    public String getPercent5m() {
        return percent5m;
    }

    public double getPpCurrent() {
        return ppCurrent;
    }

    public double getPpPercent() {
        return ppPercent;
    }

    public int getStatus() {
        return status;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTickSize() {
        return tickSize;
    }

    public String getTurnoverRate() {
        return turnoverRate;
    }

    public double getType() {
        return type;
    }

    public double getVolume() {
        return volume;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    public boolean isGangGuTong() {
        return gangGuTong;
    }

    public boolean isHuGuTong() {
        return huGuTong;
    }

    public boolean isIllegalType() {
        return illegalType;
    }

    public boolean isShenGuTong() {
        return shenGuTong;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public static class Market implements Serializable {
    }
}
