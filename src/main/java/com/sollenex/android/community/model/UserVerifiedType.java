/*
 * Carries a verification type code and its description, read from JSON through Gson and passed
 * between components as a Parcelable. The integer constants 1–8 name the known codes.
 * isIdentityVerified, getLinkText and getLinkUrl each check the code against a different subset of
 * them. Parcel writing and reading both use the order type then description.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserVerifiedType implements Parcelable
{
    /**
     * Codes outside 1–8 are accepted anywhere. They give false from isIdentityVerified and null
     * from both link methods.
     */
    public static final int VERIFIED_TYPE_USER = 1;
    public static final int VERIFIED_TYPE_USER_MEDIA = 2;
    public static final int VERIFIED_TYPE_EXPERT = 3;
    public static final int VERIFIED_TYPE_COMPANY = 4;
    public static final int VERIFIED_TYPE_REAL = 5;
    public static final int VERIFIED_TYPE_TRADE = 6;
    public static final int VERIFIED_TYPE_STAFF = 7;
    public static final int VERIFIED_TYPE_COMPANY_MEDIA = 8;

    public static final Creator<UserVerifiedType> CREATOR = new Creator<UserVerifiedType>()
    {
        @Override
        public UserVerifiedType createFromParcel(Parcel in)
        {
            return new UserVerifiedType(in);
        }

        @Override
        public UserVerifiedType[] newArray(int size)
        {
            return new UserVerifiedType[size];
        }
    };

    /**
     * The JSON key is "verified_desc", while verifiedType uses its own field name as the key.
     */
    @Expose
    @SerializedName("verified_desc")
    private String verifiedDescription;

    @Expose
    private int verifiedType;

    /**
     * Stores both values as given, with no check on the code.
     */
    public UserVerifiedType(int verifiedType, String verifiedDescription)
    {
        this.verifiedType = verifiedType;
        this.verifiedDescription = verifiedDescription;
    }

    public int getVerifiedType()
    {
        return verifiedType;
    }

    public void setVerifiedType(int verifiedType)
    {
        this.verifiedType = verifiedType;
    }

    public String getVerifiedDescription()
    {
        return verifiedDescription;
    }

    public void setVerifiedDescription(String verifiedDescription)
    {
        this.verifiedDescription = verifiedDescription;
    }


    /**
     * True only for codes 1, 2, 4, 7 and 8; EXPERT (3), REAL (5) and TRADE (6) return false.
     */
    public boolean isIdentityVerified()
    {
        return verifiedType == VERIFIED_TYPE_USER ||
                verifiedType == VERIFIED_TYPE_USER_MEDIA ||
                verifiedType == VERIFIED_TYPE_COMPANY_MEDIA ||
                verifiedType == VERIFIED_TYPE_COMPANY ||
                verifiedType == VERIFIED_TYPE_STAFF;
    }

    /**
     * Codes 1, 2, 3, 4 and 8 share one label and TRADE (6) has its own. REAL (5), STAFF (7) and
     * unknown codes give null, so callers must handle a missing label.
     */
    public String getLinkText()
    {
        switch (verifiedType) {
            case VERIFIED_TYPE_USER:
            case VERIFIED_TYPE_USER_MEDIA:
            case VERIFIED_TYPE_EXPERT:
            case VERIFIED_TYPE_COMPANY:
            case VERIFIED_TYPE_COMPANY_MEDIA:
                return "了解更多";
            case VERIFIED_TYPE_TRADE:
                return "沪深开户";
            default:
                return null;
        }
    }

    /**
     * Returns null for exactly the codes where getLinkText does (5, 7 and unknown), so a label and
     * its URL are present together. EXPERT has its own URL, even though it shares its label with
     * codes 1, 2, 4 and 8.
     */
    public String getLinkUrl()
    {
        switch (verifiedType) {
            case VERIFIED_TYPE_USER:
            case VERIFIED_TYPE_USER_MEDIA:
            case VERIFIED_TYPE_COMPANY:
            case VERIFIED_TYPE_COMPANY_MEDIA:
                return "https://community.example/verify/index";
            case VERIFIED_TYPE_EXPERT:
                return "https://community.example/verify/expert";

            case VERIFIED_TYPE_TRADE:
                return "https://community.example/broker/open/open-guide?from=button";

            default:
                return null;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads in this order, type then description.
        dest.writeInt(this.verifiedType);
        dest.writeString(this.verifiedDescription);
    }

    protected UserVerifiedType(Parcel in)
    {
        this.verifiedType = in.readInt();
        this.verifiedDescription = in.readString();
    }
}
