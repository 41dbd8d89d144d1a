/*
 * Carries a bank's name, number and password and balance-query flags, filled from JSON through
 * Gson and handed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor move the seven fields in one fixed order, and CREATOR is the only path that calls
 * that constructor, so the two lists must be edited together.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.base.util.ParcelUtils;

public class BankInfo implements Parcelable {

    @Expose
    private String bankName;
    @Expose
    private String bankNo;
    /**
     * The JSON keys for the two password flags are into_need and out_need; the other fields use
     * their own names as keys unless the Gson instance applies a naming policy.
     */
    @Expose
    @SerializedName("into_need")
    private String intoPasswordNeed;

    @Expose
    @SerializedName("out_need")
    private String outPasswordNeed;

    @Expose
    private boolean needQueryPassword;

    @Expose
    private boolean canQueryBalance;

    @Expose
    private String queryPasswordType;


    /**
     * Lets other code build an empty instance and fill it through the setters, since the Parcel
     * constructor below is private.
     */
    public BankInfo() {
    }

    public static final Parcelable.Creator<BankInfo> CREATOR
            = new Parcelable.Creator<BankInfo>() {
        public BankInfo createFromParcel(Parcel in) {
            return new BankInfo(in);
        }

        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order here is the wire format: four strings, two booleans, then one string; reading in
        // any other order would put values into the wrong fields.
        parcel.writeString(bankName);
        parcel.writeString(bankNo);
        parcel.writeString(intoPasswordNeed);
        parcel.writeString(outPasswordNeed);
        // Booleans go through ParcelUtils so that the reads at the matching position in the
        // constructor use the same encoding.
        ParcelUtils.writeBoolean(parcel, needQueryPassword);
        ParcelUtils.writeBoolean(parcel, canQueryBalance);
        parcel.writeString(queryPasswordType);
    }

    private BankInfo(Parcel parcel) {
        this.bankName = parcel.readString();
        this.bankNo = parcel.readString();
        this.intoPasswordNeed = parcel.readString();
        this.outPasswordNeed = parcel.readString();
        this.needQueryPassword = ParcelUtils.readBoolean(parcel);
        this.canQueryBalance = ParcelUtils.readBoolean(parcel);
        this.queryPasswordType = parcel.readString();

    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getIntoPasswordNeed() {
        return intoPasswordNeed;
    }

    public void setIntoPasswordNeed(String intoPasswordNeed) {
        this.intoPasswordNeed = intoPasswordNeed;
    }

    public String getOutPasswordNeed() {
        return outPasswordNeed;
    }

    public void setOutPasswordNeed(String outPasswordNeed) {
        this.outPasswordNeed = outPasswordNeed;
    }

    public boolean isNeedQueryPassword() {
        return needQueryPassword;
    }

    public void setNeedQueryPassword(boolean needQueryPassword) {
        this.needQueryPassword = needQueryPassword;
    }

    public boolean isCanQueryBalance() {
        return canQueryBalance;
    }

    public void setCanQueryBalance(boolean canQueryBalance) {
        this.canQueryBalance = canQueryBalance;
    }

    public String getQueryPasswordType() {
        return queryPasswordType;
    }

    public void setQueryPasswordType(String queryPasswordType) {
        this.queryPasswordType = queryPasswordType;
    }
}
