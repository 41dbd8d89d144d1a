package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class StockQuote implements Parcelable {
    @Expose
    public String _originalJson;
    @Expose
    public double amount;
    @Expose
    public float amplitude;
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
    public float percent;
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

    public StockQuote(String symbol, String name, int type) {
        this.symbol = symbol;
        this.name = name;
        this.type = type;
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

    public float getPercent() {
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

    public void setCurrent(String current) {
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

    public void setPercent(float percent) {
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

    protected StockQuote(Parcel in) {
        _originalJson = in.readString();
        amount = in.readDouble();
        amplitude = in.readFloat();
        change = in.readDouble();
        code = in.readString();
        currency = in.readString();
        currencyUnit = in.readString();
        current = in.readString();
        current_year_percent = in.readString();
        exchange = in.readString();
        floatMarketCapital = in.readDouble();
        gangGuTong = in.readByte() != 0;
        high = in.readDouble();
        huGuTong = in.readByte() != 0;
        illegalType = in.readByte() != 0;
        increment = in.readInt();
        issueType = in.readString();
        lastClose = in.readDouble();
        limitDown = in.readDouble();
        limitUp = in.readDouble();
        lotSize = in.readInt();
        low = in.readDouble();
        market = (Market) in.readValue(StockQuote.class.getClassLoader());
        marketCapital = in.readDouble();
        name = in.readString();
        open = in.readDouble();
        originalJson = (JSONObject) in.readValue(StockQuote.class.getClassLoader());
        pb = in.readInt();
        peTtm = in.readDouble();
        percent = in.readFloat();
        percent5m = in.readDouble();
        ppChange = in.readDouble();
        ppCurrent = in.readDouble();
        ppPercent = in.readFloat();
        ppTimestamp = in.readString();
        shenGuTong = in.readByte() != 0;
        status = in.readInt();
        symbol = in.readString();
        tickSize = in.readDouble();
        timestamp = in.readLong();
        turnoverRate = in.readString();
        type = in.readInt();
        underlyingSymbol = in.readString();
        volume = in.readDouble();
        volumeRatio = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_originalJson);
        dest.writeDouble(amount);
        dest.writeFloat(amplitude);
        dest.writeDouble(change);
        dest.writeString(code);
        dest.writeString(currency);
        dest.writeString(currencyUnit);
        dest.writeString(current);
        dest.writeString(current_year_percent);
        dest.writeString(exchange);
        dest.writeDouble(floatMarketCapital);
        dest.writeByte((byte) (gangGuTong ? 1 : 0));
        dest.writeDouble(high);
        dest.writeByte((byte) (huGuTong ? 1 : 0));
        dest.writeByte((byte) (illegalType ? 1 : 0));
        dest.writeInt(increment);
        dest.writeString(issueType);
        dest.writeDouble(lastClose);
        dest.writeDouble(limitDown);
        dest.writeDouble(limitUp);
        dest.writeInt(lotSize);
        dest.writeDouble(low);
        dest.writeValue(market);
        dest.writeDouble(marketCapital);
        dest.writeString(name);
        dest.writeDouble(open);
        dest.writeValue(originalJson);
        dest.writeInt(pb);
        dest.writeDouble(peTtm);
        dest.writeFloat(percent);
        dest.writeDouble(percent5m);
        dest.writeDouble(ppChange);
        dest.writeDouble(ppCurrent);
        dest.writeFloat(ppPercent);
        dest.writeString(ppTimestamp);
        dest.writeByte((byte) (shenGuTong ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(symbol);
        dest.writeDouble(tickSize);
        dest.writeLong(timestamp);
        dest.writeString(turnoverRate);
        dest.writeInt(type);
        dest.writeString(underlyingSymbol);
        dest.writeDouble(volume);
        dest.writeDouble(volumeRatio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StockQuote> CREATOR = new Creator<StockQuote>() {
        @Override
        public StockQuote createFromParcel(Parcel in) {
            return new StockQuote(in);
        }

        @Override
        public StockQuote[] newArray(int size) {
            return new StockQuote[size];
        }
    };

    public static class Market implements Serializable {
        @Expose
        public long statusId;
        @Expose
        public String timeZone;
    }
}
