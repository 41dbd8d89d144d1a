/*
 * Carries one chat message: its ids, sequence, type, status, text, sender and receiver ids with
 * group flags, time and an optional system event. Besides plain accessors, it supplies an ordering
 * by time and then by sequence. It also has tests that judge the message against the current
 * user's uid, and a Parcel round-trip that must read fields in the same order it writes them.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.zalrino.messageplatform.data.SystemEvent;

import java.util.Comparator;
import java.util.Date;

/**
 * Entity mapped to table "BIZ_MESSAGE" (see BizMessageDao); also the Gson bean of the API.
 */
public class BizMessage implements Parcelable {
    @Expose
    private long id;
    @Expose
    private long taldId;
    @Expose
    private long sequence;
    /**
     * type, isGroup and createdAt are public, so they can be set directly as well as through their
     * setters.
     */
    @Expose
    public int type;
    @Expose
    private int status;
    @Expose
    private String text;
    @Expose
    private String summary;
    /**
     * fromId and toId hold either user ids or group ids depending on isFromGroup and isToGroup, as
     * belongTo shows.
     */
    @Expose
    private long fromId;
    @Expose
    private long toId;
    @Expose
    private boolean isFromGroup;
    @Expose
    private boolean isToGroup;
    @Expose
    public boolean isGroup;
    @Expose
    public Date createdAt;
    /**
     * Parcelled as a JSON string through SystemEvent.toJson and fromJson, not as an object.
     */
    @Expose
    private SystemEvent systemEvent;
    @Expose
    private String eventText;
    @Expose
    private boolean isNotify;
    @Expose
    private String clipboardData;
    @Expose
    private int hintStatus;

    public BizMessage() {
    }

    /**
     * Sets every field except clipboardData and hintStatus, which stay null and 0.
     */
    public BizMessage(long id, long taldId, long sequence, int type, int status, String text, String summary, long fromId, long toId, boolean isFromGroup, boolean isToGroup, boolean isGroup, Date createdAt, SystemEvent systemEvent, String eventText, boolean isNotify) {
        this.id = id;
        this.taldId = taldId;
        this.sequence = sequence;
        this.type = type;
        this.status = status;
        this.text = text;
        this.summary = summary;
        this.fromId = fromId;
        this.toId = toId;
        this.isFromGroup = isFromGroup;
        this.isToGroup = isToGroup;
        this.isGroup = isGroup;
        this.createdAt = createdAt;
        this.systemEvent = systemEvent;
        this.eventText = eventText;
        this.isNotify = isNotify;
    }

    public String getClipboardData() {
        return clipboardData;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getEventText() {
        return eventText;
    }

    public long getFromId() {
        return fromId;
    }

    public int getHintStatus() {
        return hintStatus;
    }

    public long getId() {
        return id;
    }

    /**
     * getIsFromGroup and isFromGroup return the same field, and the same holds for the to-group
     * and group getter pairs.
     */
    public boolean getIsFromGroup() {
        return isFromGroup;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    public boolean getIsToGroup() {
        return isToGroup;
    }

    public long getSequence() {
        return sequence;
    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public SystemEvent getSystemEvent() {
        return systemEvent;
    }

    public long getTaldId() {
        return taldId;
    }

    public String getText() {
        return text;
    }

    public long getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    public boolean isFromGroup() {
        return isFromGroup;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isToGroup() {
        return isToGroup;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    /**
     * setFromGroup and setIsFromGroup write the same field; so do setToGroup and setIsToGroup.
     */
    public void setFromGroup(boolean isFromGroup) {
        this.isFromGroup = isFromGroup;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setHintStatus(int hintStatus) {
        this.hintStatus = hintStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFromGroup(boolean isFromGroup) {
        this.isFromGroup = isFromGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public void setIsToGroup(boolean isToGroup) {
        this.isToGroup = isToGroup;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSystemEvent(SystemEvent systemEvent) {
        this.systemEvent = systemEvent;
    }

    public void setTaldId(long taldId) {
        this.taldId = taldId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToGroup(boolean isToGroup) {
        this.isToGroup = isToGroup;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 按创建时间先后排列，时间相同按序号
     */
    public static final Comparator<BizMessage> COMPARATOR = new Comparator<BizMessage>() {
        @Override
        public int compare(BizMessage m1, BizMessage m2) {
            // A null time counts as 0, so an undated message sorts before every message dated
            // after the epoch.
            long t1 = m1.getCreatedAt() == null ? 0 : m1.getCreatedAt().getTime();
            long t2 = m2.getCreatedAt() == null ? 0 : m2.getCreatedAt().getTime();
            if (t1 != t2) {
                // Compared with < instead of subtraction, so two far-apart times cannot overflow
                // an int result.
                return t1 < t2 ? -1 : 1;
            }
            // Equal times fall back to sequence: two messages in the same millisecond with
            // sequences 5 and 7 compare as -1, which places 5 first.
            return m1.getSequence() < m2.getSequence() ? -1 : (m1.getSequence() == m2.getSequence() ? 0 : 1);
        }
    };

    public boolean isByMyself(long uid) {
        // Compares only fromId and ignores the group flags.
        return fromId == uid;
    }

    /**
     * 自己发出且发送失败（status 为 -1）
     */
    public boolean isFailed(long uid) {
        return isByMyself(uid) && status == -1;
    }

    /**
     * 消息的会话对方：群消息为群，自己发的为收信人，否则为发信人
     */
    public boolean belongTo(Talk talk, long uid) {
        // Branches are checked in order, so a message flagged both from and to a group is matched
        // on fromId only. Example: a one-to-one message with fromId equal to uid and toId 42
        // belongs to the non-group talk with id 42. A message from user 42 to uid also matches
        // that talk, through the last line.
        if (isFromGroup) {
            return talk.isGroup() && fromId == talk.getId();
        } else if (isToGroup) {
            return talk.isGroup() && toId == talk.getId();
        } else if (isByMyself(uid)) {
            return !talk.isGroup() && toId == talk.getId();
        }
        return !talk.isGroup() && fromId == talk.getId();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both methods.
     */
    protected BizMessage(Parcel in) {
        id = in.readLong();
        taldId = in.readLong();
        sequence = in.readLong();
        type = in.readInt();
        status = in.readInt();
        text = in.readString();
        summary = in.readString();
        fromId = in.readLong();
        toId = in.readLong();
        // Booleans travel as single bytes, with nonzero meaning true.
        isFromGroup = in.readByte() != 0;
        isToGroup = in.readByte() != 0;
        isGroup = in.readByte() != 0;
        // writeValue and readValue carry the Date together with a type marker, so a null time
        // survives the round trip.
        createdAt = (Date) in.readValue(BizMessage.class.getClassLoader());
        String event = in.readString();
        // A null string stands for no system event; any other string is parsed back from JSON.
        systemEvent = event == null ? null : SystemEvent.fromJson(event);
        eventText = in.readString();
        isNotify = in.readByte() != 0;
        clipboardData = in.readString();
        hintStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(taldId);
        dest.writeLong(sequence);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(text);
        dest.writeString(summary);
        dest.writeLong(fromId);
        dest.writeLong(toId);
        dest.writeByte((byte) (isFromGroup ? 1 : 0));
        dest.writeByte((byte) (isToGroup ? 1 : 0));
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeValue(createdAt);
        dest.writeString(systemEvent == null ? null : systemEvent.toJson());
        dest.writeString(eventText);
        dest.writeByte((byte) (isNotify ? 1 : 0));
        dest.writeString(clipboardData);
        dest.writeInt(hintStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BizMessage> CREATOR = new Creator<BizMessage>() {
        @Override
        public BizMessage createFromParcel(Parcel in) {
            return new BizMessage(in);
        }

        @Override
        public BizMessage[] newArray(int size) {
            return new BizMessage[size];
        }
    };
}
