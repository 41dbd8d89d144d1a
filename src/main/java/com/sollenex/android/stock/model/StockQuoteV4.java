/*
 * Older-format quote for one security, with prices, change, percentage, year change, volume,
 * amount, capitalisation, limits, valuation and the Ext-suffixed figures. StockQuote.toOldQuote
 * fills it through the no-argument constructor and a subset of the setters, and Stock copies its
 * symbol, name and type back out. Fields without a setter, such as amplitude, pb, peTtm,
 * currentExt and riseStop, are set only by other means or by the Parcel constructor. As a
 * Parcelable, it writes and reads every field in one fixed order.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class StockQuoteV4 implements Parcelable {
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
    /**
     * Receives StockQuote.status through toOldQuote.
     */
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
    private double netValue;
    @Expose
    private double pb;
    @Expose
    private double peTtm;
    /**
     * Float in this class, read and written with readFloat and writeFloat; it has a getter but no
     * setter.
     */
    @Expose
    private float percentExt;
    /**
     * Receives StockQuote.percent widened from Float to double, so 0.1f arrives here as
     * 0.10000000149011612.
     */
    @Expose
    private double percentage;
    /**
     * A float here although StockQuote holds ppChange as a double; toOldQuote does not copy it.
     */
    @Expose
    private float ppChange;
    @Expose
    private String releaseDate;
    @Expose
    private double riseStop;
    @Expose
    private String symbol;
    @Expose
    private double tickSize;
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
    /**
     * Receives StockQuote.current_year_percent through toOldQuote.
     */
    @Expose
    private double yearChange;

    /**
     * Leaves every field at its default: 0 for numbers, false for badgesExist and null for
     * strings.
     */
    public StockQuoteV4() {
    }

    public double getAmount() {
        return amount;
    }

    public double getAmplitude() {
        return amplitude;
    }

    /**
     * Uses a get prefix for a boolean, unlike the is-getters in StockQuote; bean tools that look
     * for isBadgesExist will not find it.
     */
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

    public double getNetValue() {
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

    /**
     * Read by the Stock(StockQuoteV4) constructor together with getName and getType.
     */
    public String getSymbol() {
        return symbol;
    }

    public double getTickSize() {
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * toOldQuote does not call this setter, so after conversion floatMarketCapital stays 0 unless
     * a caller sets it.
     */
    public void setFloatMarketCapital(double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public void setMarketCapital(double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes a double; toOldQuote passes a Float, which is unboxed and widened, so a null percent
     * fails before this runs.
     */
    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    /**
     * Not called by toOldQuote, so turnoverRate in a converted quote stays null.
     */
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

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a reorder on one side shifts
     * every later field. Booleans come back from one byte, where any nonzero value means true.
     */
    protected StockQuoteV4(Parcel in) {
        amount = in.readDouble();
        amplitude = in.readDouble();
        badgesExist = in.readByte() != 0;
        change = in.readDouble();
        closedAt = in.readString();
        code = in.readString();
        current = in.readDouble();
        currentExt = in.readDouble();
        dailyGain = in.readDouble();
        exchange = in.readString();
        fallStop = in.readDouble();
        flag = in.readInt();
        floatMarketCapital = in.readDouble();
        historyPercentage = in.readDouble();
        lastClose = in.readDouble();
        lotSize = in.readInt();
        market = in.readString();
        marketCapital = in.readDouble();
        name = in.readString();
        netValue = in.readDouble();
        pb = in.readDouble();
        peTtm = in.readDouble();
        // percentExt and ppChange are floats on both sides; reading either as a double would
        // consume the wrong number of bytes and corrupt everything after it.
        percentExt = in.readFloat();
        percentage = in.readDouble();
        ppChange = in.readFloat();
        releaseDate = in.readString();
        riseStop = in.readDouble();
        symbol = in.readString();
        tickSize = in.readDouble();
        timestampExt = in.readLong();
        turnoverRate = in.readString();
        type = in.readInt();
        volume = in.readDouble();
        volumeRatio = in.readDouble();
        yearChange = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract that the Parcel constructor reads back; add or move fields
        // on both sides together.
        dest.writeDouble(amount);
        dest.writeDouble(amplitude);
        dest.writeByte((byte) (badgesExist ? 1 : 0));
        dest.writeDouble(change);
        dest.writeString(closedAt);
        dest.writeString(code);
        dest.writeDouble(current);
        dest.writeDouble(currentExt);
        dest.writeDouble(dailyGain);
        dest.writeString(exchange);
        dest.writeDouble(fallStop);
        dest.writeInt(flag);
        dest.writeDouble(floatMarketCapital);
        dest.writeDouble(historyPercentage);
        dest.writeDouble(lastClose);
        dest.writeInt(lotSize);
        dest.writeString(market);
        dest.writeDouble(marketCapital);
        dest.writeString(name);
        dest.writeDouble(netValue);
        dest.writeDouble(pb);
        dest.writeDouble(peTtm);
        dest.writeFloat(percentExt);
        dest.writeDouble(percentage);
        dest.writeFloat(ppChange);
        dest.writeString(releaseDate);
        dest.writeDouble(riseStop);
        dest.writeString(symbol);
        dest.writeDouble(tickSize);
        dest.writeLong(timestampExt);
        dest.writeString(turnoverRate);
        dest.writeInt(type);
        dest.writeDouble(volume);
        dest.writeDouble(volumeRatio);
        dest.writeDouble(yearChange);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild StockQuoteV4 objects and arrays from a Parcel.
     */
    public static final Creator<StockQuoteV4> CREATOR = new Creator<StockQuoteV4>() {
        @Override
        public StockQuoteV4 createFromParcel(Parcel in) {
            return new StockQuoteV4(in);
        }

        @Override
        public StockQuoteV4[] newArray(int size) {
            return new StockQuoteV4[size];
        }
    };
}
