/*
 * Identifies a stored message by its sequence, its id and its conversation. For a group message
 * the peer is the group (the sender id if it came from a group, else the recipient id). For a
 * direct message the peer is the other party: the recipient when the current user sent it,
 * otherwise the sender. equals compares all four fields.
 */
package com.sollenex.android.v2.base.db;

import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.model.BizMessage;

public class MessageKey {
    public long sequence;
    public long messageId;
    public long peerId;
    public boolean isGroup;

    public MessageKey(BizMessage message) {
        messageId = message.getId();
        sequence = message.getSequence();
        if (message.isFromGroup()) {
            peerId = message.getFromId();
            isGroup = true;
        } else if (message.isToGroup()) {
            peerId = message.getToId();
            isGroup = true;
        } else if (message.isByMyself(UserSession.getInstance().getUserId())) {
            peerId = message.getToId();
            isGroup = false;
        } else {
            peerId = message.getFromId();
            isGroup = false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof MessageKey) {
            MessageKey mo = (MessageKey) o;
            return mo.isGroup == this.isGroup && mo.peerId == this.peerId && mo.sequence == this.sequence && mo.messageId == this.messageId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // peerId does not enter the hash, and sequence enters twice (a multiplier of 78 in total).
        // Every field used is compared in equals, so equal keys still hash equal.
        int result;
        result = 31 * Long.valueOf(sequence).hashCode();
        result = result + 47 * Long.valueOf(sequence).hashCode();
        result = result + 53 * Long.valueOf(messageId).hashCode();
        result = result + 79 * Boolean.valueOf(isGroup).hashCode();
        return result;
    }

}
