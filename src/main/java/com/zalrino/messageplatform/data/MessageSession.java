/*
 * A user's conversation with one user or group. encodeMessageSession writes it inside
 * GET_MESSAGE_SESSIONS_RESPONSE and UPDATE_MESSAGE_SESSION bodies, and decodeMessageSession reads
 * it back. The layout is two 8-byte ids, one flag byte, the unread count as a varint and three
 * 8-byte timestamps. Nulls do not survive the trip: longs and the count come back as 0 and flags
 * as false.
 */
package com.zalrino.messageplatform.data;

import com.zalrino.messageplatform.io.codec.CommandEncoder;
import com.zalrino.messageplatform.io.codec.PositionTrackingInput;

import java.io.IOException;
import java.io.Serializable;

/**
 * 会话：一个用户与一个用户或群的对话
 */
public class MessageSession implements Serializable {

    /**
     * Fixed, so Java serialization keeps accepting sessions serialized earlier for as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = -5034425722867095335L;
    private Long ownerId;
    private Long targetId;
    private Boolean targetGroup;
    private Boolean activeFlag;
    private Boolean notificationFlag;
    private Boolean stickyFlag;
    private Integer unreadCount;
    private Long lastReadTimestamp;
    private Long targetLastReadTimestamp;
    private Long lastTimestamp;

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Boolean getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(Boolean targetGroup) {
        this.targetGroup = targetGroup;
    }

    public Boolean getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(Boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public Boolean getNotificationFlag() {
        return notificationFlag;
    }

    public void setNotificationFlag(Boolean notificationFlag) {
        this.notificationFlag = notificationFlag;
    }

    public Boolean getStickyFlag() {
        return stickyFlag;
    }

    public void setStickyFlag(Boolean stickyFlag) {
        this.stickyFlag = stickyFlag;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getLastReadTimestamp() {
        return lastReadTimestamp;
    }

    public void setLastReadTimestamp(Long lastReadTimestamp) {
        this.lastReadTimestamp = lastReadTimestamp;
    }

    public Long getTargetLastReadTimestamp() {
        return targetLastReadTimestamp;
    }

    public void setTargetLastReadTimestamp(Long targetLastReadTimestamp) {
        this.targetLastReadTimestamp = targetLastReadTimestamp;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * A null long or count is sent as 0 and a null flag as false.
     */
    public void encodeMessageSession(CommandEncoder out) throws IOException {
        out.writeLong(ownerId);
        out.writeLong(targetId);
        // Four flags take the top four bits of one byte. With only targetGroup true, bits becomes
        // 1000, and alignToByte writes 1000 shifted left by 4, which is 0x80.
        out.writeBoolean(Boolean.TRUE.equals(targetGroup));
        out.writeBoolean(Boolean.TRUE.equals(activeFlag));
        out.writeBoolean(Boolean.TRUE.equals(notificationFlag));
        out.writeBoolean(Boolean.TRUE.equals(stickyFlag));
        out.alignToByte();
        // The count is a varint, so its length varies and the timestamps after it sit at no fixed
        // offset.
        out.writeVarInt(unreadCount == null ? 0 : unreadCount);
        out.writeLong(lastReadTimestamp);
        out.writeLong(targetLastReadTimestamp);
        out.writeLong(lastTimestamp);
    }

    /**
     * Reads the fields in exactly the encoder's order, so both methods must change together.
     */
    public static MessageSession decodeMessageSession(PositionTrackingInput in) throws IOException {
        MessageSession ms = new MessageSession();
        ms.setOwnerId(in.readLong());
        ms.setTargetId(in.readLong());
        ms.setTargetGroup(in.readBoolean());
        ms.setActiveFlag(in.readBoolean());
        ms.setNotificationFlag(in.readBoolean());
        ms.setStickyFlag(in.readBoolean());
        // Consumes the padding of the flag byte; without it the varint would start mid-byte and
        // every later field would be misread.
        in.alignToByte();
        // A count that was sent from null arrives here as 0.
        ms.setUnreadCount(in.readVarInt());
        ms.setLastReadTimestamp(in.readLong());
        ms.setTargetLastReadTimestamp(in.readLong());
        ms.setLastTimestamp(in.readLong());
        return ms;
    }
}
