/*
 * A chat message that CommandEncoder writes inside DELIVER and GET_MESSAGES_RESPONSE bodies
 * through encodeMessage, and that decodeMessage reads back in the same field order. On the wire it
 * is five 8-byte longs, the type ordinal, one byte of eight bit flags, then each payload that is
 * present. Absent longs come back as 0 and absent flags as false, so a round trip does not keep
 * nulls in those fields.
 */
package com.zalrino.messageplatform.data;

import com.zalrino.messageplatform.io.codec.CommandEncoder;
import com.zalrino.messageplatform.io.codec.PositionTrackingInput;

import java.io.IOException;
import java.io.Serializable;

/**
 * 消息。Only the payload field that matches messageType is set.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = -2302546353218755047L;
    private Long messageId;
    private Long sequenceId;
    private Long fromId;
    private Boolean fromGroup;
    private Long toId;
    private Boolean toGroup;
    private MessageType messageType;
    private String plain;
    private String view;
    private byte[] image;
    private byte[] card;
    private SystemEvent systemEvent;
    private Integer hintStatus;
    private Long timestamp;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public Boolean getFromGroup() {
        return fromGroup;
    }

    public void setFromGroup(Boolean fromGroup) {
        this.fromGroup = fromGroup;
    }

    public Long getToId() {
        return toId;
    }

    public void setToId(Long toId) {
        this.toId = toId;
    }

    public Boolean getToGroup() {
        return toGroup;
    }

    public void setToGroup(Boolean toGroup) {
        this.toGroup = toGroup;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public byte[] getCard() {
        return card;
    }

    public void setCard(byte[] card) {
        this.card = card;
    }

    public SystemEvent getSystemEvent() {
        return systemEvent;
    }

    public void setSystemEvent(SystemEvent systemEvent) {
        this.systemEvent = systemEvent;
    }

    public Integer getHintStatus() {
        return hintStatus;
    }

    public void setHintStatus(Integer hintStatus) {
        this.hintStatus = hintStatus;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSystemMessage() {
        return messageType == MessageType.SYSTEM;
    }

    /**
     * 会话列表里显示的摘要
     */
    public String generateSummary() {
        // With no type there is nothing to summarise, and this check also stops the switch from
        // throwing on a null.
        if (messageType == null) {
            return "";
        }
        // Image, card and view messages show a fixed label whatever their content. PLAIN and
        // SYSTEM fall to the default and show plain, or an empty string when plain is null.
        switch (messageType) {
            case IMAGE:
                return "[图片]";
            case CARD:
                return "[名片]";
            case VIEW:
                return "[链接]";
            default:
                return plain == null ? "" : plain;
        }
    }

    /**
     * Ids and timestamp are longs, a null one is sent as 0. The flags come as bits, then the
     * present payloads in field order.
     */
    public void encodeMessage(CommandEncoder out) throws IOException {
        // Five fixed 8-byte longs, 40 bytes in all, are written before anything of variable
        // length.
        out.writeLong(messageId);
        out.writeLong(sequenceId);
        out.writeLong(fromId);
        out.writeLong(toId);
        out.writeLong(timestamp);
        // A null type goes out as 0, which decodeMessage reads back as PLAIN.
        out.writeVarInt(messageType == null ? 0 : messageType.ordinal());
        // These eight booleans fill exactly one byte, with fromGroup in the top bit. writeBoolean
        // flushes that byte on the eighth bit, so the alignToByte below matters only if the number
        // of flags changes.
        out.writeBoolean(Boolean.TRUE.equals(fromGroup));
        out.writeBoolean(Boolean.TRUE.equals(toGroup));
        out.writeBoolean(plain != null);
        out.writeBoolean(view != null);
        out.writeBoolean(image != null);
        out.writeBoolean(card != null);
        out.writeBoolean(systemEvent != null);
        out.writeBoolean(hintStatus != null);
        out.alignToByte();
        // Payloads follow in the same order as their flags, and the decoder relies on that order
        // to know which value comes next.
        if (plain != null) {
            out.writeString(plain);
        }
        if (view != null) {
            out.writeString(view);
        }
        if (image != null) {
            out.writeBytes(image);
        }
        if (card != null) {
            out.writeBytes(card);
        }
        if (systemEvent != null) {
            // The system event travels as its JSON text in a length-prefixed string.
            out.writeString(systemEvent.toJson());
        }
        if (hintStatus != null) {
            out.writeVarInt(hintStatus);
        }
    }

    /**
     * Must read exactly what encodeMessage wrote and in the same order, because any change on one
     * side shifts every later field.
     */
    public static Message decodeMessage(PositionTrackingInput in) throws IOException {
        Message m = new Message();
        m.setMessageId(in.readLong());
        m.setSequenceId(in.readLong());
        m.setFromId(in.readLong());
        m.setToId(in.readLong());
        m.setTimestamp(in.readLong());
        // The varint indexes MessageType.values(), so the declaration order of the enum fixes the
        // mapping.
        m.setMessageType(MessageType.values()[in.readVarInt()]);
        m.setFromGroup(in.readBoolean());
        m.setToGroup(in.readBoolean());
        boolean hasPlain = in.readBoolean();
        boolean hasView = in.readBoolean();
        boolean hasImage = in.readBoolean();
        boolean hasCard = in.readBoolean();
        boolean hasEvent = in.readBoolean();
        boolean hasHint = in.readBoolean();
        // Skips the unused bits of the flag byte, matching the encoder's alignment.
        in.alignToByte();
        if (hasPlain) {
            m.setPlain(in.readString());
        }
        if (hasView) {
            m.setView(in.readString());
        }
        if (hasImage) {
            m.setImage(in.readBytes());
        }
        if (hasCard) {
            m.setCard(in.readBytes());
        }
        if (hasEvent) {
            m.setSystemEvent(SystemEvent.fromJson(in.readString()));
        }
        if (hasHint) {
            m.setHintStatus(in.readVarInt());
        }
        return m;
    }
}
