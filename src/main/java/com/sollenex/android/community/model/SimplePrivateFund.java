/*
 * Holds a short fund summary that is built from a JSON object and passed between Android
 * components as a Parcelable. getPrivateFundFromJson copies each key that is present into its
 * field and leaves absent keys at Java defaults. writeToParcel and the Parcel constructor move all
 * ten fields and must use the same order. The @Expose marks matter only to a Gson instance set to
 * require them; manager and isQualifiedInvestor have no mark, so such an instance would skip them.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.sollenex.android.base.util.JsonParser2;

public class SimplePrivateFund implements Parcelable
{
    /**
     * Rebuilds instances through the protected Parcel constructor, so it depends on that
     * constructor reading fields in writeToParcel's order.
     */
    public static final Creator<SimplePrivateFund> CREATOR = new Creator<SimplePrivateFund>()
    {
        @Override
        public SimplePrivateFund createFromParcel(Parcel in)
        {
            return new SimplePrivateFund(in);
        }

        @Override
        public SimplePrivateFund[] newArray(int size)
        {
            return new SimplePrivateFund[size];
        }
    };

    @Expose
    private String symbol;
    @Expose
    private double rate;
    @Expose
    private String name;
    @Expose
    private boolean hasexist;
    @Expose
    private String strutType;
    @Expose
    private String strategy;
    private String manager;
    @Expose
    private int followerCount;
    private boolean isQualifiedInvestor;
    @Expose
    private String typical;

    public String getManager()
    {
        return manager;
    }

    public void setManager(String manager)
    {
        this.manager = manager;
    }

    public String getTypical()
    {
        return typical;
    }

    public void setTypical(String typical)
    {
        this.typical = typical;
    }

    public String getStrategy()
    {
        return strategy;
    }

    public void setStrategy(String strategy)
    {
        this.strategy = strategy;
    }

    public String getStrutType()
    {
        return strutType;
    }

    public void setStrutType(String strutType)
    {
        this.strutType = strutType;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public double getRate()
    {
        return rate;
    }

    public void setRate(double rate)
    {
        this.rate = rate;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isHasexist()
    {
        return hasexist;
    }

    public void setHasexist(boolean hasexist)
    {
        this.hasexist = hasexist;
    }

    public int getFollowerCount()
    {
        return followerCount;
    }

    public void setFollowerCount(int followerCount)
    {
        this.followerCount = followerCount;
    }

    public boolean isQualifiedInvestor()
    {
        return isQualifiedInvestor;
    }

    public void setQualifiedInvestor(boolean qualifiedInvestor)
    {
        isQualifiedInvestor = qualifiedInvestor;
    }

    /**
     * Reads a key only when JsonParser2.isMissing reports it present, so an absent key leaves its
     * default (null, 0, 0.0 or false). Several JSON keys differ from the field names:
     * "since_founded_growth_rate" goes to rate, "owner_name" to manager, "following" to hasexist,
     * and "state" to isQualifiedInvestor. typical is not read here. A value of the wrong JSON type
     * makes the Gson getAs call throw.
     */
    public static SimplePrivateFund getPrivateFundFromJson(JsonObject json)
    {
        SimplePrivateFund simplePrivateFund = new SimplePrivateFund();
        if (!JsonParser2.isMissing(json, "symbol"))
            simplePrivateFund.setSymbol(json.get("symbol").getAsString());
        if (!JsonParser2.isMissing(json, "name"))
            simplePrivateFund.setName(json.get("name").getAsString());
        if (!JsonParser2.isMissing(json, "since_founded_growth_rate"))
            simplePrivateFund.setRate(json.get("since_founded_growth_rate").getAsDouble());
        if (!JsonParser2.isMissing(json, "strut_type"))
            simplePrivateFund.setStrutType(json.get("strut_type").getAsString());
        if (!JsonParser2.isMissing(json, "strategy"))
            simplePrivateFund.setStrategy(json.get("strategy").getAsString());
        if (!JsonParser2.isMissing(json, "owner_name"))
            simplePrivateFund.setManager(json.get("owner_name").getAsString());
        if (!JsonParser2.isMissing(json, "follower_count"))
            simplePrivateFund.setFollowerCount(json.get("follower_count").getAsInt());
        if (!JsonParser2.isMissing(json, "following"))
            simplePrivateFund.setHasexist(json.get("following").getAsBoolean());
        if (!JsonParser2.isMissing(json, "state"))
            simplePrivateFund.setQualifiedInvestor(json.get("state").getAsBoolean());
        return simplePrivateFund;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is the wire format: the constructor below reads the same sequence, so
        // adding, removing or reordering a field must change both places. Booleans are written as
        // one byte, 1 or 0.
        dest.writeString(symbol);
        dest.writeDouble(rate);
        dest.writeString(name);
        dest.writeString(strutType);
        dest.writeString(strategy);
        dest.writeByte(hasexist ? (byte) 1 : (byte) 0);
        dest.writeInt(followerCount);
        dest.writeByte(isQualifiedInvestor ? (byte) 1 : (byte) 0);
        dest.writeString(manager);
        dest.writeString(typical);
    }

    public SimplePrivateFund()
    {
    }

    /**
     * Reads in writeToParcel's order; any nonzero byte becomes true.
     */
    protected SimplePrivateFund(Parcel in)
    {
        this.symbol = in.readString();
        this.rate = in.readDouble();
        this.name = in.readString();
        this.strutType = in.readString();
        this.strategy = in.readString();
        this.hasexist = in.readByte() != 0;
        this.followerCount = in.readInt();
        this.isQualifiedInvestor = in.readByte() != 0;
        this.manager = in.readString();
        this.typical = in.readString();
    }
}
