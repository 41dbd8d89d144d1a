/*
 * Represents one conversation, with a single user or with a group, built from a User, an IMGroup
 * or a server MessageSession and passed between components as a Parcelable. wrapMessageSession
 * starts from the talk TalkStore already holds, when there is one, and overwrites only the fields
 * the session drives. allocateMessage creates outgoing BizMessage objects whose ids come from
 * nextSequence, a process-wide counter that keeps each value above the last. The Parcel layout
 * covers every field except the transient groupRef and userRef.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.sollenex.android.v2.base.api.TalkStore;
import com.zalrino.messageplatform.data.MessageSession;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Entity mapped to table "TALK" (see TalkDao); also the Gson bean of the API.
 */
public class Talk implements Parcelable {
    /**
     * Holds the user id for a one-to-one talk or the group id for a group talk. The lookup in
     * wrapMessageSession uses this id together with isGroup.
     */
    @Expose
    private long id;
    @Expose
    private boolean isTop;
    @Expose
    private boolean isNotify;
    @Expose
    private boolean isGroup;
    /**
     * An unread count, unlike the boolean unread in Status. wrapMessageSession sets it to 0 when
     * the session gives no count.
     */
    @Expose
    private int unread;
    @Expose
    private String profileImageUrl;
    @Expose
    private String name;
    @Expose
    private String pinyin;
    @Expose
    private String summary;
    /**
     * The three dates are parceled with writeValue, so a null date survives the round trip.
     */
    @Expose
    private Date lastTime;
    @Expose
    private Date targetReadAt;
    @Expose
    private Date readAt;
    @Expose
    private boolean active;
    @Expose
    private boolean collapsed;
    @Expose
    private int status;
    /**
     * Transient: set by from(IMGroup), skipped by Gson by default and left out of the Parcel, so
     * it is null after unparceling. userRef behaves the same way and is set by from(User).
     */
    @Expose
    private transient IMGroup groupRef;
    @Expose
    private transient User userRef;

    public Talk() {
    }

    /**
     * Takes every parceled field; groupRef and userRef stay null.
     */
    public Talk(long id, boolean isTop, boolean isNotify, boolean isGroup, int unread, String profileImageUrl, String name, String pinyin, String summary, Date lastTime, Date targetReadAt, Date readAt, boolean active, boolean collapsed, int status) {
        this.id = id;
        this.isTop = isTop;
        this.isNotify = isNotify;
        this.isGroup = isGroup;
        this.unread = unread;
        this.profileImageUrl = profileImageUrl;
        this.name = name;
        this.pinyin = pinyin;
        this.summary = summary;
        this.lastTime = lastTime;
        this.targetReadAt = targetReadAt;
        this.readAt = readAt;
        this.active = active;
        this.collapsed = collapsed;
        this.status = status;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public IMGroup getGroupRef() {
        return groupRef;
    }

    public long getId() {
        return id;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public Date getReadAt() {
        return readAt;
    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public Date getTargetReadAt() {
        return targetReadAt;
    }

    public int getUnread() {
        return unread;
    }

    public User getUserRef() {
        return userRef;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Has the same effect as setIsGroup, since both write isGroup.
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setGroupRef(IMGroup groupRef) {
        this.groupRef = groupRef;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTargetReadAt(Date targetReadAt) {
        this.targetReadAt = targetReadAt;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setUserRef(User userRef) {
        this.userRef = userRef;
    }

    /**
     * Uses the remark as the name when it is non-empty and otherwise the screen name. The pinyin
     * comes from the same source, so name and pinyin describe the same string. TextUtils.isEmpty
     * treats null and "" alike. Summary, dates and every flag except isGroup keep their defaults.
     */
    public static Talk from(User user) {
        Talk talk = new Talk();
        talk.setId(user.getUserId());
        talk.setIsGroup(false);
        talk.setName(TextUtils.isEmpty(user.getRemark()) ? user.getScreenName() : user.getRemark());
        talk.setPinyin(TextUtils.isEmpty(user.getRemark()) ? user.getPinyinScreenName() : user.getPinyinRemark());
        talk.setProfileImageUrl(user.getProfileImageUrl());
        talk.setUserRef(user);
        return talk;
    }

    /**
     * Sets only id, isGroup, name and groupRef. Unlike from(User), pinyin and profileImageUrl stay
     * null.
     */
    public static Talk from(IMGroup group) {
        Talk talk = new Talk();
        talk.setId(group.getId());
        talk.setIsGroup(true);
        talk.setName(group.getName());
        talk.setGroupRef(group);
        return talk;
    }

    /**
     * 服务端会话转成本地会话；会话的各项在服务端可以为空
     * A session carries no name, avatar or summary: a stored talk keeps its own.
     */
    public static Talk wrapMessageSession(MessageSession session) {
        // The lookup key is the target id plus the group flag, with a null flag counted as false.
        // When a talk is found, that same object is modified and returned.
        Talk talk = TalkStore.getInstance().findTalk(session.getTargetId(), Boolean.TRUE.equals(session.getTargetGroup()));
        if (talk == null) {
            talk = new Talk();
        }
        // id and isGroup are set even on a found talk, so a new Talk gets the same key that was
        // used for the lookup.
        talk.setId(session.getTargetId());
        talk.setIsGroup(Boolean.TRUE.equals(session.getTargetGroup()));
        // Boolean.TRUE.equals maps null and false to false, so a session with no flag clears a
        // flag the stored talk had.
        talk.setIsTop(Boolean.TRUE.equals(session.getStickyFlag()));
        talk.setIsNotify(Boolean.TRUE.equals(session.getNotificationFlag()));
        talk.setActive(Boolean.TRUE.equals(session.getActiveFlag()));
        talk.setUnread(session.getUnreadCount() == null ? 0 : session.getUnreadCount());
        // Unlike the flags and the count, a null timestamp leaves the date as it was: the stored
        // talk's date, or null for a new talk. Timestamps are read as epoch milliseconds by new
        // Date(long).
        if (session.getLastReadTimestamp() != null) {
            talk.setReadAt(new Date(session.getLastReadTimestamp()));
        }
        if (session.getTargetLastReadTimestamp() != null) {
            talk.setTargetReadAt(new Date(session.getTargetLastReadTimestamp()));
        }
        if (session.getLastTimestamp() != null) {
            talk.setLastTime(new Date(session.getLastTimestamp()));
        }
        return talk;
    }

    /**
     * Holds the last value handed out by nextSequence. It starts at 0 and is shared by every Talk
     * in the process.
     */
    private static final AtomicLong LAST_SEQUENCE = new AtomicLong();

    /**
     * Returns the current time in milliseconds, or last + 1 when the clock has not moved past the
     * last value, so results strictly increase. Example: with last at 1000 and now at 1000 it
     * returns 1001; a later call at now 1005 returns 1005. If another thread stores a value in
     * between, compareAndSet fails and the loop retries with fresh readings.
     */
    private static long nextSequence() {
        while (true) {
            long now = System.currentTimeMillis();
            long last = LAST_SEQUENCE.get();
            long next = now > last ? now : last + 1;
            if (LAST_SEQUENCE.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * 新建一条自己发出的消息，状态为发送中（1）。服务端 id 未知前以本地序号作 id
     */
    public BizMessage allocateMessage(int type, long uid) {
        // Call this only after the talk's id and isGroup are set, because toId, taldId and both
        // group flags are copied from them.
        BizMessage message = new BizMessage();
        long sequence = nextSequence();
        message.setId(sequence);
        message.setSequence(sequence);
        message.setType(type);
        message.setStatus(1);
        message.setFromId(uid);
        message.setToId(id);
        message.setIsToGroup(isGroup);
        message.setIsGroup(isGroup);
        message.setTaldId(id);
        // createdAt comes from a separate clock reading, so it is not adjusted like the sequence
        // and may differ from it.
        message.setCreatedAt(new Date());
        return message;
    }

    /**
     * Reads in the same order that writeToParcel writes. groupRef and userRef are not in the data
     * and stay null.
     */
    protected Talk(Parcel in) {
        id = in.readLong();
        isTop = in.readByte() != 0;
        isNotify = in.readByte() != 0;
        isGroup = in.readByte() != 0;
        unread = in.readInt();
        profileImageUrl = in.readString();
        name = in.readString();
        pinyin = in.readString();
        summary = in.readString();
        lastTime = (Date) in.readValue(Talk.class.getClassLoader());
        targetReadAt = (Date) in.readValue(Talk.class.getClassLoader());
        readAt = (Date) in.readValue(Talk.class.getClassLoader());
        active = in.readByte() != 0;
        collapsed = in.readByte() != 0;
        status = in.readInt();
    }

    /**
     * Booleans become 1 or 0 bytes and dates go through writeValue. A new field must be added at
     * the same place here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isNotify ? 1 : 0));
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeInt(unread);
        dest.writeString(profileImageUrl);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(summary);
        dest.writeValue(lastTime);
        dest.writeValue(targetReadAt);
        dest.writeValue(readAt);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (collapsed ? 1 : 0));
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field to rebuild talks; createFromParcel runs the Parcel constructor.
     */
    public static final Creator<Talk> CREATOR = new Creator<Talk>() {
        @Override
        public Talk createFromParcel(Parcel in) {
            return new Talk(in);
        }

        @Override
        public Talk[] newArray(int size) {
            return new Talk[size];
        }
    };
}
