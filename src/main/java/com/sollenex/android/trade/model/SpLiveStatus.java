/*
 * One live status entry with a user, content, date, symbol, total gain, message type and a support
 * flag, filled by Gson and able to cross a Parcel. Fields are written and read in one fixed order;
 * the date and user go through writeValue and readValue, and the flag goes as a single byte.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.util.Date;

public class SpLiveStatus implements Parcelable {
    @Expose
    private String content;
    @Expose
    private Date date;
    @Expose
    private long id;
    @Expose
    private int msgType;
    @Expose
    private boolean supportedType;
    @Expose
    private String symbol;
    @Expose
    private String totalGain;
    @Expose
    private User user;

    public SpLiveStatus() {
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTotalGain() {
        return totalGain;
    }

    public User getUser() {
        return user;
    }

    public boolean isSupportedType() {
        return supportedType;
    }

    protected SpLiveStatus(Parcel in) {
        content = in.readString();
        // readValue uses this class's loader so the stored object can be rebuilt; the cast assumes
        // the same order as writeToParcel.
        date = (Date) in.readValue(SpLiveStatus.class.getClassLoader());
        id = in.readLong();
        msgType = in.readInt();
        // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
        supportedType = in.readByte() != 0;
        symbol = in.readString();
        totalGain = in.readString();
        user = (User) in.readValue(SpLiveStatus.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // Written as a generic value, which also lets a null date pass through.
        dest.writeValue(date);
        dest.writeLong(id);
        dest.writeInt(msgType);
        dest.writeByte((byte) (supportedType ? 1 : 0));
        dest.writeString(symbol);
        dest.writeString(totalGain);
        // The user is written last, matching the constructor's last read.
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpLiveStatus> CREATOR = new Creator<SpLiveStatus>() {
        @Override
        public SpLiveStatus createFromParcel(Parcel in) {
            return new SpLiveStatus(in);
        }

        @Override
        public SpLiveStatus[] newArray(int size) {
            return new SpLiveStatus[size];
        }
    };
}
