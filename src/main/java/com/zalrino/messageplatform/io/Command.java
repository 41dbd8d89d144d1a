/*
 * Defines serializable command objects, one nested subclass per kind, each holding plain fields
 * with getters and setters. The base class keeps a numeric id and a device id, and its getType
 * delegates to Type.getType, which maps the runtime class to an enum constant through an
 * instanceof chain. description, toString and getDebugDescription all start from that type to
 * print summaries, and most subclasses render their own pipe-separated description. Two checks
 * classify stock traffic by Endpoint names, and nextLocalId hands out ids from a shared counter
 * under the class lock.
 */
package com.zalrino.messageplatform.io;

import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses add payload only and none overrides getType, so a command's type always comes from
 * the instanceof chain in Type.getType.
 */
public class Command implements Serializable {

    private static final long serialVersionUID = 6441911475792176948L;
    public static final int CMD_VERSION = 2;
    /**
     * Last id handed out by nextLocalId; it starts at 0 and only changes inside that synchronized
     * method, so the first call returns 1.
     */
    private static volatile int localId;

    /**
     * Each SLOTnn name equals its own ordinal (SLOT04 is ordinal 4, DELIVER is 10, GET_MESSAGES
     * 20, GET_MESSAGE_SESSIONS 30, PING 39, QUOTE 50), so adding or removing a constant shifts the
     * ordinal of every later one for any code that uses ordinal().
     */
    public enum Type {
        CONNECT, DISCONNECT, CONNECT_RESPONSE, REQUEST_PRIMARY, SLOT04, SLOT05, SLOT06, SLOT07, SLOT08, SLOT09, DELIVER, DELIVER_RECEIPT, TYPING, READ, READ_ALL, SLOT15, SLOT16, SLOT17, SLOT18, SLOT19,

        GET_MESSAGES, GET_MESSAGES_RESPONSE, DELETE_MESSAGES, SLOT23, SLOT24, SLOT25, SLOT26, SLOT27, SLOT28, SLOT29,

        GET_MESSAGE_SESSIONS, GET_MESSAGE_SESSIONS_RESPONSE, UPDATE_MESSAGE_SESSION, GET_MESSAGE_SESSION_EXTS, GET_MESSAGE_SESSION_EXTS_RESPONSE, SLOT35, SLOT36, SLOT37, SLOT38,

        PING, REQUEST, RESPONSE,

        NOTIFICATION,

        QUOTE_PING, QUOTE_PONG, SLOT45, SLOT46, SLOT47, SLOT48, SLOT49,

        QUOTE, QUOTE_RESPONSE, SLOT52, SLOT53, SLOT54, SLOT55, SLOT56, SLOT57, SLOT58, SLOT59;

        /**
         * Tests the runtime class against each subclass in turn and returns the first match. A
         * plain Command and Quotec, Pankou, Trade and QuotesSub have no branch, so they get null.
         * A new subclass needs its own branch here, or it reports a null type.
         */
        public static Type getType(Command cmd) {
            if (cmd instanceof Connect) {
                return CONNECT;
            } else if (cmd instanceof Disconnect) {
                return DISCONNECT;
            } else if (cmd instanceof ConnectResponse) {
                return CONNECT_RESPONSE;
            } else if (cmd instanceof RequestPrimary) {
                return REQUEST_PRIMARY;
            } else if (cmd instanceof Typing) {
                return TYPING;
            } else if (cmd instanceof Read) {
                return READ;
            } else if (cmd instanceof ReadAll) {
                return READ_ALL;
            } else if (cmd instanceof Deliver) {
                return DELIVER;
            } else if (cmd instanceof DeliverReceipt) {
                return DELIVER_RECEIPT;
            } else if (cmd instanceof GetMessages) {
                return GET_MESSAGES;
            } else if (cmd instanceof GetMessagesResponse) {
                return GET_MESSAGES_RESPONSE;
            } else if (cmd instanceof DeleteMessages) {
                return DELETE_MESSAGES;
            } else if (cmd instanceof GetMessageSessions) {
                return GET_MESSAGE_SESSIONS;
            } else if (cmd instanceof GetMessageSessionsResponse) {
                return GET_MESSAGE_SESSIONS_RESPONSE;
            } else if (cmd instanceof GetMessageSessionExts) {
                return GET_MESSAGE_SESSION_EXTS;
            } else if (cmd instanceof GetMessageSessionExtsResponse) {
                return GET_MESSAGE_SESSION_EXTS_RESPONSE;
            } else if (cmd instanceof UpdateMessageSession) {
                return UPDATE_MESSAGE_SESSION;
            } else if (cmd instanceof Quote) {
                return QUOTE;
            } else if (cmd instanceof QuoteResponse) {
                return QUOTE_RESPONSE;
            } else if (cmd instanceof Command.Ping) {
                return PING;
            } else if (cmd instanceof Request) {
                return REQUEST;
            } else if (cmd instanceof Response) {
                return RESPONSE;
            } else if (cmd instanceof Notification) {
                return NOTIFICATION;
            } else if (cmd instanceof QuotePing) {
                return QUOTE_PING;
            } else if (cmd instanceof QuotePong) {
                return QUOTE_PONG;
            }
            // Reached for commands without a branch, e.g. new Command.Trade(); toString then
            // prints UNKNOWN.
            return null;
        }
    }

    public static class Disconnect extends Command {

        private static final long serialVersionUID = -8050905297998489004L;
        private Long userId;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        /**
         * Rebuilds the base prefix instead of calling super.description(), then appends the user;
         * for id 7, device d1 and no user this gives type=DISCONNECT|id=7|dev=d1|user=null.
         */
        public String description() {
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|user=" + userId;
        }
    }

    public static class ConnectResponse extends Command {

        private static final long serialVersionUID = -6551928780183444900L;
        private Long userId;
        /**
         * Boolean rather than boolean, so the flag can be true, false or unset (null), and
         * description prints all three as written.
         */
        private Boolean connected;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Boolean getConnected() {
            return connected;
        }

        public void setConnected(Boolean connected) {
            this.connected = connected;
        }

        public String description() {
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|user=" + userId + "|connected=" + connected;
        }
    }

    public static class Connect extends Command {

        private static final long serialVersionUID = 7026234778992576853L;
        private Long userId;
        private String accessToken;
        private String version;
        private String channel;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        /**
         * The access token is not part of the summary; only user, version and channel are appended
         * after the prefix.
         */
        public String description() {
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|user=" + userId + "|version=" + version + "|channel=" + channel;
        }
    }

    public static class RequestPrimary extends Command {

        private static final long serialVersionUID = -7015446724864451325L;

        /**
         * Produces the same text as the base description, since this class adds no fields.
         */
        public String description() {
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId();
        }
    }

    public static class Typing extends Command {

        private static final long serialVersionUID = -3988948844218016489L;
        private Long fromId;
        private Long toId;
        private Boolean typing;

        public Long getFromId() {
            return fromId;
        }

        public void setFromId(Long fromId) {
            this.fromId = fromId;
        }

        public Long getToId() {
            return toId;
        }

        public void setToId(Long toId) {
            this.toId = toId;
        }

        public Boolean getTyping() {
            return typing;
        }

        public void setTyping(Boolean typing) {
            this.typing = typing;
        }

        public String description() {
            // Anything that parses these lines must match the key typeing exactly as it is spelled
            // here.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|from=" + fromId + "|to=" + toId + "|typeing=" + typing;
        }
    }

    public static class Read extends Command {

        private static final long serialVersionUID = -6811946663782532172L;
        private Long fromId;
        private Long toId;
        private Boolean toGroup;

        public Long getFromId() {
            return fromId;
        }

        public void setFromId(Long fromId) {
            this.fromId = fromId;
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

        public String description() {
            // Reads through the getters, which return the fields unchanged, so the output matches
            // the other descriptions that use the fields directly.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|from=" + getFromId() + "|to=" + getToId() + "|group=" + getToGroup();
        }
    }

    public static class ReadAll extends Command {

        private static final long serialVersionUID = 9063430690313907951L;

        private Boolean isSuccess;

        public Boolean getSuccess() {
            return isSuccess;
        }

        public void setSuccess(Boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String description() {
            // String.format with %s prints a null Boolean as null, e.g.
            // type=READ_ALL|id=4|dev=d1|isSuccess=null.
            return String.format("type=%s|id=%s|dev=%s|isSuccess=%s", getType(), getId(), getDeviceId(), getSuccess());
        }
    }

    public static class DeliverReceipt extends Command {

        private static final long serialVersionUID = 9063430690313907950L;
        private List<Long> messageIds;

        public List<Long> getMessageIds() {
            return messageIds;
        }

        public void setMessageIds(List<Long> messageIds) {
            this.messageIds = messageIds;
        }

        public String description() {
            // The list prints in its toString form, e.g. ids=[3, 4], or ids=null when no list was
            // set.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|ids=" + messageIds;
        }
    }

    public static class Deliver extends Command {

        private static final long serialVersionUID = -6064959541778597469L;
        private List<Message> messages;
        private Boolean primary;

        public Boolean getPrimary() {
            return primary;
        }

        public void setPrimary(Boolean primary) {
            this.primary = primary;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        public String description() {
            // A null list and an empty list both print size=0, so the summary cannot tell them
            // apart.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|size=" + (messages == null ? 0 : messages.size()) + "|primary=" + primary;
        }
    }

    public static class DeleteMessages extends Command {

        private static final long serialVersionUID = 101752661483763992L;
        private Long ownerId;
        private Long targetId;
        private Boolean targetGroup;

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

        public String description() {
            // The owner, target and group keys follow the same names and order as in GetMessages.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|owner=" + ownerId + "|target=" + targetId + "|group=" + targetGroup;
        }
    }

    public static class GetMessages extends Command {

        private static final long serialVersionUID = 8391844525415017382L;
        private Long ownerId;
        private Long targetId;
        private Boolean targetGroup;
        /**
         * sinceDate and untilDate are boxed Longs, so either bound can be left null; description
         * prints an unset bound as null.
         */
        private Long sinceDate;
        private Long untilDate;
        private Integer limit;

        public Integer getLimit() {
            return limit;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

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

        public Long getSinceDate() {
            return sinceDate;
        }

        public void setSinceDate(Long sinceDate) {
            this.sinceDate = sinceDate;
        }

        public Long getUntilDate() {
            return untilDate;
        }

        public void setUntilDate(Long untilDate) {
            this.untilDate = untilDate;
        }

        public Boolean getTargetGroup() {
            return targetGroup;
        }

        public void setTargetGroup(Boolean targetGroup) {
            this.targetGroup = targetGroup;
        }

        public String description() {
            // The limit is printed before the date bounds, whatever the field order, e.g.
            // ...|group=false|limit=20|since=null|until=null.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|owner=" + getOwnerId() + "|target=" + getTargetId() + "|group=" + getTargetGroup() + "|limit=" + limit
                    + "|since=" + sinceDate + "|until=" + untilDate;
        }
    }

    public static class GetMessagesResponse extends Command {

        private static final long serialVersionUID = 4924585911229575564L;
        private List<Message> messages;

        public List<Message> getMessages() {
            return messages;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        /**
         * Prints only message ids, not whole messages; a null list gives msgs=null while an empty
         * list gives msgs=[], and two messages with ids 11 and 12 give msgs=[11, 12].
         */
        public String description() {
            if (messages == null) {
                return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|msgs=null";
            } else {
                // Collects the ids into a fresh list, so the message list itself is not changed.
                List<Long> list = new ArrayList<Long>();
                for (Message m : messages) {
                    list.add(m.getMessageId());
                }
                return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|msgs=" + list;
            }
        }
    }

    public static class GetMessageSessions extends Command {

        private static final long serialVersionUID = -4060837840305393463L;
        private Long ownerId;

        public Long getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(Long ownerId) {
            this.ownerId = ownerId;
        }

        public String description() {
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|owner=" + ownerId;
        }
    }

    public static class GetMessageSessionExts extends Command {

        private static final long serialVersionUID = 2949779114897860186L;
        private Long ownerId;

        public Long getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(Long ownerId) {
            this.ownerId = ownerId;
        }

        public String description() {
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|owner=" + ownerId;
        }
    }

    public static class GetMessageSessionsResponse extends Command {

        private static final long serialVersionUID = -1232752147321026902L;
        private List<MessageSession> sessions;

        /**
         * The accessor pair is named after message sessions while the field is called sessions;
         * both refer to the same list.
         */
        public List<MessageSession> getMessageSessions() {
            return sessions;
        }

        public void setMessageSessions(List<MessageSession> sessions) {
            this.sessions = sessions;
        }

        public String description() {
            // As in Deliver, a null list and an empty list both print size=0.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|size=" + (sessions == null ? 0 : sessions.size());
        }
    }

    public static class GetMessageSessionExtsResponse extends Command {

        private static final long serialVersionUID = 3573426016921853817L;
        private List<MessageSessionExt> exts;

        public List<MessageSessionExt> getMessageSessionExts() {
            return exts;
        }

        public void setMessageSessionExts(List<MessageSessionExt> exts) {
            this.exts = exts;
        }

        public String description() {
            // Prints the list size only, with 0 for both a null and an empty list.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|size=" + (exts == null ? 0 : exts.size());
        }
    }

    public static class UpdateMessageSession extends Command {

        private static final long serialVersionUID = -8282915007175970029L;
        private MessageSession messageSession;

        public MessageSession getMessageSession() {
            return messageSession;
        }

        public void setMessageSession(MessageSession messageSession) {
            this.messageSession = messageSession;
        }

        public String description() {
            // Handled first so the long form below never reads properties from a null session.
            if (messageSession == null) {
                return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|session=null";
            }
            // Appends six properties of the session: owner, target, group and the active,
            // notification and sticky flags.
            return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId() + "|owner=" + messageSession.getOwnerId() + "|target=" + messageSession.getTargetId() + "|group="
                    + messageSession.getTargetGroup() + "|active=" + messageSession.getActiveFlag() + "|notification=" + messageSession.getNotificationFlag() + "|sticky="
                    + messageSession.getStickyFlag();
        }
    }

    public static class Quote extends Command {
        /**
         * Quote, QuotePing and QuotePong share this value; serialization also matches classes by
         * name, so the shared value does not make them interchangeable.
         */
        private static final long serialVersionUID = -3955698665755439082L;

        /**
         * Package-private, so other code in this package can read or write these fields directly,
         * bypassing the setters; opType defaults to 0.
         */
        int opType;
        List<String> symbols;

        public List<String> getSymbols() {
            return symbols;
        }

        public void setSymbols(List<String> symbols) {
            this.symbols = symbols;
        }

        public int getOpType() {
            return opType;
        }

        public void setOpType(int opType) {
            this.opType = opType;
        }

        public String description() {
            // Unlike the earlier subclasses it extends the base text, e.g.
            // type=QUOTE|id=3|dev=d1|opType=1|symbols=[S1, S2].
            return super.description() + "|opType=" + opType + "|symbols=" + symbols;
        }
    }

    /**
     * Quotec, Pankou, Trade and QuotesSub have no branch in Type.getType, so their type is null
     * and toString prints UNKNOWN with the id. None declares serialVersionUID, so the runtime
     * derives one from the class shape.
     */
    public static class Quotec extends Command {
    }

    public static class Pankou extends Command {
    }

    public static class Trade extends Command {
    }

    public static class QuotesSub extends Command {
    }

    public static class QuoteResponse extends Command {

        private static final long serialVersionUID = -6872045808674090025L;

        /**
         * Public, so the fields can be read and written directly as well as through the accessors;
         * status defaults to 0.
         */
        public int status;
        public String response;

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String description() {
            // The status is not included in this summary, only the response text.
            return super.description() + "|response=" + response;
        }
    }

    /**
     * No description override, so it prints the base type, id and device only; the boxed timestamp
     * may be null, unlike the primitive one in QuotePing and QuotePong, which defaults to 0.
     */
    public static class Ping extends Command {

        private static final long serialVersionUID = 4745085513144371645L;

        private Long timestamp;

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public static class QuotePing extends Command {
        private static final long serialVersionUID = -3955698665755439082L;
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String description() {
            // Joins with a comma and colon instead of the pipe and equals sign used elsewhere,
            // e.g. type=QUOTE_PING|id=2|dev=d1,timestamp:1000.
            return super.description() + ",timestamp:" + timestamp;
        }
    }

    /**
     * Every QuotePong counts as a stock push request in isStockPushRequest, whatever its
     * timestamp.
     */
    public static class QuotePong extends Command {
        private static final long serialVersionUID = -3955698665755439082L;
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Boxed, so it stays null until setId is called; toString prints a dash for an unset id.
     */
    private Integer id;
    private String deviceId;

    public Type getType() {
        return Type.getType(this);
    }

    /**
     * Adds a list size in parentheses only for three subclasses, e.g. a Deliver holding 3 messages
     * gives DELIVER(message size: 3), while any other command gives just its type name.
     */
    public String getDebugDescription() {
        String parameterDescription = "";
        if (this instanceof GetMessageSessionsResponse) {
            parameterDescription = "session size: " + ((GetMessageSessionsResponse) this).getMessageSessions().size();
        } else if (this instanceof GetMessagesResponse) {
            parameterDescription = "message size: " + ((GetMessagesResponse) this).getMessages().size();
        } else if (this instanceof Deliver) {
            parameterDescription = "message size: " + ((Deliver) this).getMessages().size();
        }
        // An empty string means no subclass branch matched, so the plain name is returned without
        // parentheses.
        if (!parameterDescription.isEmpty()) {
            return getType().name() + "(" + parameterDescription + ")";
        } else {
            return getType().name();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String description() {
        // The shared prefix; Quote, QuoteResponse and QuotePing extend it, and the other
        // subclasses write the same three keys themselves.
        return "type=" + getType() + "|id=" + getId() + "|dev=" + getDeviceId();
    }

    @Override
    public String toString() {
        // Short label for logs, e.g. PING 5 for a ping with id 5, or UNKNOWN - for a Trade with no
        // id.
        return (getType() != null ? getType().name() : "UNKNOWN") + " " + (getId() != null ? getId() : "-");
    }

    public boolean isStockPushRequest() {
        // A Request is a stock push request when its endpoint is one of the four subscribe or
        // cancel names that Endpoint.isStockPushRequest accepts; a null endpoint gives false
        // there.
        if (this instanceof Request) {
            String endpoint = ((Request) this).getEndpoint();
            return Endpoint.isStockPushRequest(endpoint);
        } else if (this instanceof QuotePong) {
            return true;
        }
        return false;
    }

    public boolean isOldStockRequest() {
        if (this instanceof Request) {
            String endpoint = ((Request) this).getEndpoint();
            // equals is called on the constant name, so a Request with a null endpoint gives false
            // instead of throwing; any other command type is never an old stock request.
            return Endpoint.QUOTEDELAY.name().equals(endpoint);
        }
        return false;
    }

    // Local ids wrap back to 1 after 0xffff
    public static synchronized Integer nextLocalId() {
        // Tracing the counter: from 65534 the next call returns 65535, and the call after that
        // resets it and returns 1, so ids run from 1 to 65535 and 0 is never returned.
        int id = localId;
        if (id >= 0xffff) {
            id = localId = 1;
        } else {
            id = ++localId;
        }
        return id;
    }
}
