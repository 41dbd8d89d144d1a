/*
 * The other party's last read time for one session. encodeMessageSessionExt writes it inside
 * GET_MESSAGE_SESSION_EXTS_RESPONSE bodies, and decodeMessageSessionExt reads it back in the same
 * order. Each entry is a fixed 25 bytes: two 8-byte ids, one byte for the group flag and an 8-byte
 * timestamp.
 */
package com.zalrino.messageplatform.data;

import com.zalrino.messageplatform.io.codec.CommandEncoder;
import com.zalrino.messageplatform.io.codec.PositionTrackingInput;

import java.io.IOException;
import java.io.Serializable;

/**
 * 会话扩展：对方最后读到的时间
 */
public class MessageSessionExt implements Serializable {

    private static final long serialVersionUID = 6893135526457069140L;
    private Long ownerId;
    private Long targetId;
    private Boolean targetGroup;
    private Long targetLastReadTimestamp;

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

    public Long getTargetLastReadTimestamp() {
        return targetLastReadTimestamp;
    }

    public void setTargetLastReadTimestamp(Long targetLastReadTimestamp) {
        this.targetLastReadTimestamp = targetLastReadTimestamp;
    }

    public void encodeMessageSessionExt(CommandEncoder out) throws IOException {
        out.writeLong(ownerId);
        out.writeLong(targetId);
        // The group flag takes a whole byte, 1 or 0, rather than a bit in a flag byte.
        out.writeByte(Boolean.TRUE.equals(targetGroup) ? 1 : 0);
        out.writeLong(targetLastReadTimestamp);
    }

    public static MessageSessionExt decodeMessageSessionExt(PositionTrackingInput in) throws IOException {
        MessageSessionExt ext = new MessageSessionExt();
        ext.setOwnerId(in.readLong());
        ext.setTargetId(in.readLong());
        // Only a byte of exactly 1 means a group; 0 or any other value reads as false.
        ext.setTargetGroup(in.readUnsignedByte() == 1);
        ext.setTargetLastReadTimestamp(in.readLong());
        return ext;
    }
}
