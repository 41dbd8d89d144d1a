/*
 * A simulated-trading account, filled by Gson or rebuilt from a Parcel: aid and name as text, tid
 * as a long. The name can be changed later through setName.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SimulateAccount implements Parcelable {
    @Expose
    private String aid;
    @Expose
    private String name;
    @Expose
    private long tid;

    public SimulateAccount() {
    }

    public String getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public long getTid() {
        return tid;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads aid, name and tid in the same order writeToParcel writes them; changing one side alone
     * would shift every later field.
     */
    protected SimulateAccount(Parcel in) {
        aid = in.readString();
        name = in.readString();
        tid = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(name);
        dest.writeLong(tid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Bundles and Intents rebuild this account from its parcel.
     */
    public static final Creator<SimulateAccount> CREATOR = new Creator<SimulateAccount>() {
        @Override
        public SimulateAccount createFromParcel(Parcel in) {
            return new SimulateAccount(in);
        }

        @Override
        public SimulateAccount[] newArray(int size) {
            return new SimulateAccount[size];
        }
    };
}
