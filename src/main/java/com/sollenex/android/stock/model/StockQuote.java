/*
 * Full quote for one security: prices, change and percent, volume and amount, capitalisation,
 * valuation ratios, trading limits, market status and the pp-prefixed figures. A quote is built
 * empty, from symbol, name and type, or from a Stock. updateQuotec then merges pushed Quotec data
 * into it, and toOldQuote copies a subset into a StockQuoteV4 for older callers. As a Parcelable,
 * it writes and reads every field except the transient originalJson in one fixed order.
 */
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
    public double amplitude;
    @Expose
    public double avgPrice;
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
    private double current_year_percent;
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
    private boolean marginable;
    @Expose
    public Market market;
    @Expose
    public double marketCapital;
    @Expose
    public String name;
    @Expose
    public double open;
    /**
     * Transient, so Gson skips it by default. writeToParcel never writes it either, so a quote
     * rebuilt from a Parcel has it null.
     */
    @Expose
    public transient JSONObject originalJson;
    @Expose
    private double pb;
    @Expose
    private double peTtm;
    /**
     * Boxed and started at 0f by the initializer, which runs in every constructor, so the quote
     * starts non-null even when built from a Stock. It can still become null through setPercent or
     * a push.
     */
    @Expose
    public Float percent = 0f;
    @Expose
    private double percent5m;
    @Expose
    public double ppChange;
    @Expose
    public double ppCurrent;
    @Expose
    public float ppPercent;
    @Expose
    public long ppTimestamp;
    /**
     * Has neither getter nor setter and is not written to the parcel, so its value is lost on a
     * round trip.
     */
    @Expose
    private String put_call_ind;
    @Expose
    private boolean shenGuTong;
    @Expose
    private boolean shortable;
    @Expose
    public int status;
    @Expose
    public String symbol;
    @Expose
    public double tickSize;
    @Expose
    public long timestamp;
    /**
     * Held as text; updateQuotec turns a pushed number into it with String.valueOf, so a numeric
     * 1.25 becomes "1.25".
     */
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

    public double getAmplitude() {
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

    public double getPb() {
        return pb;
    }

    public double getPeTtm() {
        return peTtm;
    }

    public Float getPercent() {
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

    public void setAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setCurrent_year_percent(double current_year_percent) {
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

    public void setPercent(Float percent) {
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

    /**
     * Copies only symbol, name and type from the Stock; every other field keeps its default, with
     * percent at 0f. A null stock throws NullPointerException.
     */
    public StockQuote(Stock stock) {
        this.symbol = stock.getSymbol();
        this.name = stock.getName();
        this.type = stock.getType();
    }

    /**
     * Reads marginable; together with canSellEmpty, it is the only access to these two private
     * flags.
     */
    public boolean canFinance() {
        return marginable;
    }

    public boolean canSellEmpty() {
        return shortable;
    }

    /**
     * 用推送的行情更新本报价，推送里没有的字段保持原值
     */
    public void updateQuotec(Quotec quotec) {
        // A null push is ignored, so callers need not check before calling.
        if (quotec == null) {
            return;
        }
        // Each field is replaced only when the push carries a non-null value, so a push can never
        // clear a stored value. For example, a push with only current set to 10.5 and timestamp
        // set changes current and timestamp and nothing else. Identity fields, limits, status and
        // the pp-prefixed fields are never touched here.
        if (quotec.current != null) current = quotec.current;
        if (quotec.percent != null) percent = quotec.percent;
        if (quotec.change != null) change = quotec.change;
        if (quotec.open != null) open = quotec.open;
        if (quotec.high != null) high = quotec.high;
        if (quotec.low != null) low = quotec.low;
        if (quotec.lastClose != null) lastClose = quotec.lastClose;
        if (quotec.volume != null) volume = quotec.volume;
        if (quotec.amount != null) amount = quotec.amount;
        if (quotec.turnoverRate != null) turnoverRate = String.valueOf(quotec.turnoverRate);
        if (quotec.marketCapital != null) marketCapital = quotec.marketCapital;
        if (quotec.floatMarketCapital != null) floatMarketCapital = quotec.floatMarketCapital;
        if (quotec.amplitude != null) amplitude = quotec.amplitude;
        if (quotec.current_year_percent != null) current_year_percent = quotec.current_year_percent;
        if (quotec.avgPrice != null) avgPrice = quotec.avgPrice;
        // Timestamp is a primitive on the push side, so 0 or below counts as absent and the stored
        // time is kept.
        if (quotec.timestamp > 0) timestamp = quotec.timestamp;
    }

    /**
     * 转成旧版接口的报价对象
     */
    public StockQuoteV4 toOldQuote() {
        // Builds a new StockQuoteV4 on every call, so later changes to either object do not reach
        // the other.
        StockQuoteV4 quote = new StockQuoteV4();
        quote.setSymbol(symbol);
        quote.setName(name);
        quote.setCode(code);
        quote.setExchange(exchange);
        quote.setType(type);
        quote.setCurrent(current);
        // percent is unboxed here, so a null percent throws NullPointerException. A Float widened
        // to double keeps the float's rounding: 0.1f arrives as 0.10000000149011612.
        quote.setPercentage(percent);
        quote.setYearChange(current_year_percent);
        quote.setChange(change);
        quote.setVolume(volume);
        quote.setAmount(amount);
        quote.setLastClose(lastClose);
        quote.setMarketCapital(marketCapital);
        quote.setTickSize(tickSize);
        quote.setLotSize(lotSize);
        // The int status becomes the old quote's flag; high, low, open, pb, peTtm, turnoverRate
        // and floatMarketCapital are not copied and stay at their defaults.
        quote.setFlag(status);
        return quote;
    }

    /**
     * Must read in the same order as writeToParcel writes, field by field; inserting a field on
     * one side only misaligns every value after it.
     */
    protected StockQuote(Parcel in) {
        _originalJson = in.readString();
        amount = in.readDouble();
        amplitude = in.readDouble();
        avgPrice = in.readDouble();
        change = in.readDouble();
        code = in.readString();
        currency = in.readString();
        currencyUnit = in.readString();
        current = in.readDouble();
        current_year_percent = in.readDouble();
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
        marginable = in.readByte() != 0;
        // Market is Serializable, which is what lets readValue and writeValue carry it; a null
        // market survives the trip.
        market = (Market) in.readValue(StockQuote.class.getClassLoader());
        marketCapital = in.readDouble();
        name = in.readString();
        open = in.readDouble();
        pb = in.readDouble();
        peTtm = in.readDouble();
        // Read through readValue to match writeValue, so a null percent comes back as null rather
        // than 0.
        percent = (Float) in.readValue(StockQuote.class.getClassLoader());
        percent5m = in.readDouble();
        ppChange = in.readDouble();
        ppCurrent = in.readDouble();
        ppPercent = in.readFloat();
        ppTimestamp = in.readLong();
        shenGuTong = in.readByte() != 0;
        shortable = in.readByte() != 0;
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
        // Write order here is the contract that the Parcel constructor reads back; change both
        // together.
        dest.writeString(_originalJson);
        dest.writeDouble(amount);
        dest.writeDouble(amplitude);
        dest.writeDouble(avgPrice);
        dest.writeDouble(change);
        dest.writeString(code);
        dest.writeString(currency);
        dest.writeString(currencyUnit);
        dest.writeDouble(current);
        dest.writeDouble(current_year_percent);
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
        dest.writeByte((byte) (marginable ? 1 : 0));
        dest.writeValue(market);
        dest.writeDouble(marketCapital);
        dest.writeString(name);
        dest.writeDouble(open);
        dest.writeDouble(pb);
        dest.writeDouble(peTtm);
        dest.writeValue(percent);
        dest.writeDouble(percent5m);
        dest.writeDouble(ppChange);
        dest.writeDouble(ppCurrent);
        dest.writeFloat(ppPercent);
        dest.writeLong(ppTimestamp);
        dest.writeByte((byte) (shenGuTong ? 1 : 0));
        dest.writeByte((byte) (shortable ? 1 : 0));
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

    /**
     * Android needs this static CREATOR to rebuild StockQuote objects and arrays from a Parcel.
     */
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

    /**
     * Market status text, its numeric id and a time zone, all public and set directly.
     */
    public static class Market implements Serializable {
        @Expose
        public String status;
        @Expose
        public int statusId;
        @Expose
        public String timeZone;
    }
}
