package com.zalrino.messageplatform.data;

/**
 * Sent as its ordinal, so the order is part of the wire format.
 */
public enum MessageType {
    PLAIN, IMAGE, VIEW, CARD, SYSTEM
}
