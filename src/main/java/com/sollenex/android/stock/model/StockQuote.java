package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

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
    public double current;
    @Expose
    private String current_year_percent;
    @Expose
    public String exchange;
    @Expose
    public double floatMarketCapital;
    @Expose
    private boolean gangGuTong;
    @Expose
    public double high;
    @Expose
    private boolean huGuTong;
    @Expose
    private boolean illegalType;
    @Expose
    private int increment;
    @Expose
    private String issueType;
    @Expose
    public double lastClose;
    @Expose
    public double limitDown;
    @Expose
    public double limitUp;
    @Expose
    public int lotSize;
    @Expose
    public double low;
    @Expose
    public Market market;
    @Expose
    public double marketCapital;
    @Expose
    public String name;
    @Expose
    public double open;
    @Expose
    public JSONObject originalJson;
    @Expose
    private int pb;
    @Expose
    private double peTtm;
    @Expose
    public Double percent;
    @Expose
    private double percent5m;
    @Expose
    public double ppChange;
    @Expose
    public double ppCurrent;
    @Expose
    public float ppPercent;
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
    public long timestamp;
    @Expose
    public String turnoverRate;
    @Expose
    public int type;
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

    public double getCurrent() {
        return current;
    }

    public String getExchange() {
        return exchange;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public int getIncrement() {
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

    public int getLotSize() {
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

    public Double getPercent() {
        return percent;
    }

    public double getPercent5m() {
        return percent5m;
    }

    public double getPpCurrent() {
        return ppCurrent;
    }

    public float getPpPercent() {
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

    public int getType() {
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

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setCurrent_year_percent(String current_year_percent) {
        this.current_year_percent = current_year_percent;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public void setMarketCapital(double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public void setPeTtm(double peTtm) {
        this.peTtm = peTtm;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public void setPercent5m(double percent5m) {
        this.percent5m = percent5m;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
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

    public void setVolumeRatio(double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public static class Market implements Serializable {
        @Expose
        public long statusId;
        @Expose
        public String timeZone;
    }
}
