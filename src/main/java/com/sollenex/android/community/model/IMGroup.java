/*
 * Holds one group: key, name, count and limitCount, masterId and a master User, the pub, joined,
 * truncated and emptyName flags, and a creation Date. IMGroupDao stores every field except master,
 * building objects through the ten-argument constructor and the set/get accessors. Gson fills the
 * exposed fields, master included. The Parcel constructor and writeToParcel carry all eleven
 * fields between Android components.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Entity mapped to table "IMGROUP" (see IMGroupDao); also the Gson bean of the API.
 */
public class IMGroup implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private int count;
    @Expose
    private int limitCount;
    @Expose
    private long masterId;
    @Expose
    private boolean pub;
    @Expose
    private boolean joined;
    @Expose
    private boolean truncated;
    @Expose
    private boolean emptyName;
    @Expose
    private Date createdAt;
    /**
     * IMGROUP has no column for it, so objects loaded from the database hold null here until
     * setMaster or Gson fills it.
     */
    @Expose
    private User master;

    public IMGroup() {
    }

    /**
     * Takes the ten stored columns in IMGROUP order for IMGroupDao.readEntity; master is left
     * null.
     */
    public IMGroup(long id, String name, int count, int limitCount, long masterId, boolean pub, boolean joined, boolean truncated, boolean emptyName, Date createdAt) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.limitCount = limitCount;
        this.masterId = masterId;
        this.pub = pub;
        this.joined = joined;
        this.truncated = truncated;
        this.emptyName = emptyName;
        this.createdAt = createdAt;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public User getMaster() {
        return master;
    }

    public long getMasterId() {
        return masterId;
    }

    public String getName() {
        return name;
    }

    public boolean isEmptyName() {
        return emptyName;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isPub() {
        return pub;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setMaster(User master) {
        this.master = master;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    /**
     * The get forms duplicate the is forms above; IMGroupDao calls the get forms when binding the
     * flags.
     */
    public boolean getPub() {
        return pub;
    }

    public void setPub(boolean pub) {
        this.pub = pub;
    }

    public boolean getJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean getTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public boolean getEmptyName() {
        return emptyName;
    }

    public void setEmptyName(boolean emptyName) {
        this.emptyName = emptyName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    protected IMGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        count = in.readInt();
        limitCount = in.readInt();
        masterId = in.readLong();
        // Each flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        pub = in.readByte() != 0;
        joined = in.readByte() != 0;
        truncated = in.readByte() != 0;
        emptyName = in.readByte() != 0;
        // Read order must mirror writeToParcel field by field; readValue returns null when
        // writeValue recorded null, and the class loader resolves the value's class.
        createdAt = (Date) in.readValue(IMGroup.class.getClassLoader());
        master = (User) in.readValue(IMGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(limitCount);
        dest.writeLong(masterId);
        dest.writeByte((byte) (pub ? 1 : 0));
        dest.writeByte((byte) (joined ? 1 : 0));
        dest.writeByte((byte) (truncated ? 1 : 0));
        dest.writeByte((byte) (emptyName ? 1 : 0));
        // writeValue, unlike a typed write, copes with the two nullable fields; master must be a
        // type Parcel.writeValue can marshal, otherwise it throws at runtime.
        dest.writeValue(createdAt);
        dest.writeValue(master);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild IMGroup objects and arrays from a
     * Parcel.
     */
    public static final Creator<IMGroup> CREATOR = new Creator<IMGroup>() {
        @Override
        public IMGroup createFromParcel(Parcel in) {
            return new IMGroup(in);
        }

        @Override
        public IMGroup[] newArray(int size) {
            return new IMGroup[size];
        }
    };
}
