/*
 * Reads one framed command at a time from a stream and builds the matching Command subtype. Each
 * frame starts with a type byte that indexes Type's declaration order, then an int id, a
 * length-prefixed device id and a body length. decode reads this header, and decodeCommand passes
 * control to a per-type method that reads the body fields in a fixed order. The list decoders and
 * the optional-field decoders find the end of a variable-length body by subtracting reader
 * positions from the declared body length. For that reason every read goes through the one shared
 * PositionTrackingInput.
 */
package com.zalrino.messageplatform.io.codec;

import com.zalrino.message.io.logger.Logger;
import com.zalrino.message.io.logger.LoggerFactory;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Command.Connect;
import com.zalrino.messageplatform.io.Command.ConnectResponse;
import com.zalrino.messageplatform.io.Command.DeleteMessages;
import com.zalrino.messageplatform.io.Command.Deliver;
import com.zalrino.messageplatform.io.Command.DeliverReceipt;
import com.zalrino.messageplatform.io.Command.Disconnect;
import com.zalrino.messageplatform.io.Command.GetMessageSessionExts;
import com.zalrino.messageplatform.io.Command.GetMessageSessionExtsResponse;
import com.zalrino.messageplatform.io.Command.GetMessageSessions;
import com.zalrino.messageplatform.io.Command.GetMessageSessionsResponse;
import com.zalrino.messageplatform.io.Command.GetMessages;
import com.zalrino.messageplatform.io.Command.GetMessagesResponse;
import com.zalrino.messageplatform.io.Command.Ping;
import com.zalrino.messageplatform.io.Command.QuotePing;
import com.zalrino.messageplatform.io.Command.QuoteResponse;
import com.zalrino.messageplatform.io.Command.Read;
import com.zalrino.messageplatform.io.Command.ReadAll;
import com.zalrino.messageplatform.io.Command.RequestPrimary;
import com.zalrino.messageplatform.io.Command.Type;
import com.zalrino.messageplatform.io.Command.Typing;
import com.zalrino.messageplatform.io.Command.UpdateMessageSession;
import com.zalrino.messageplatform.io.Notification;
import com.zalrino.messageplatform.io.NotificationType;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.util.ByteStrings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CommandDecoder {
	protected final Logger      log = LoggerFactory.getLogger(getClass());
	/**
	 * The single reader shared by every decode method. Its position() is sampled before and after
	 * reads to count the bytes consumed.
	 */
	private PositionTrackingInput reader;

	/**
	 * An input that is already a PositionTrackingInput is used directly rather than wrapped again,
	 * so positions keep counting on the same reader the caller handed in.
	 */
	public CommandDecoder(InputStream in) {
		if (in instanceof PositionTrackingInput) {
			reader = (PositionTrackingInput) in;
		} else {
			reader = new PositionTrackingInput(in);
		}
	}

	/**
	 * Call once per frame, in stream order. Nothing here resynchronises the stream after an
	 * exception or a body that was read only in part.
	 */
	public Command decode() throws IOException {
		int typeORD = reader.readUnsignedByte();
		if (typeORD < 0 || typeORD >= Type.values().length) {
			throw new IOFormatException("unknown command type");
		}
		// The byte is a Type ordinal, so reordering or inserting Type constants changes what every
		// later type byte means on the wire.
		Type type = Type.values()[typeORD];
		
		final int id = reader.readInt();
		
		int deviceIdLength = reader.readLength();
		// The device id goes through readChunked rather than into one array sized by the declared
		// length, so the buffer grows only as bytes are actually read.
		byte[] dev = readChunked(deviceIdLength);
		String deviceId = ByteStrings.asString(dev);
		
		// Passed on unread to the body decoders. Connect and the list-style commands use it to
		// decide when to stop.
		int bodyLength = reader.readLength();// body length
		
		return decodeCommand(type, id,deviceId,bodyLength);
	}

	/**
	 * Reads exactly length bytes in pieces of at most 4096. For example, 10000 is read as 4096,
	 * 4096 and 1808. A length of 0 returns an empty array, and a negative length is rejected
	 * before any read.
	 */
	private byte[] readChunked(int length) throws IOException {
		if (length < 0) {
			throw new IOFormatException("negative length");
		}
		// The initial capacity is capped so a large declared length does not reserve memory up
		// front.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
		int remaining = length;
		while (remaining > 0) {
			byte[] chunk = new byte[Math.min(remaining, 4096)];
			reader.readFully(chunk);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return out.toByteArray();
	}

	/**
	 * Maps each Type to its body decoder. A Type with no branch here is rejected as unknown, even
	 * though it passed the range check in decode.
	 */
	private Command decodeCommand(Type type, int id, String deviceId, int bodyLenght) throws IOException{
		
		if(type.equals(Type.CONNECT)){
			return decodeConnect( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.DISCONNECT)){
			return decodeDisconnect( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.CONNECT_RESPONSE)){
			return decodeConnectResponse( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.TYPING)){
			return decodeTyping( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.READ)){
			return decodeRead(id, deviceId, bodyLenght);
		}else if(type.equals(Type.READ_ALL)){
			return decodeReadAll( id, deviceId, bodyLenght) ; 
		}else if(type.equals(Type.DELIVER)){
			return decodeDeliver(id, deviceId, bodyLenght);
		}else if(type.equals(Type.DELIVER_RECEIPT)){
			return decodeDeliverReceipt(id, deviceId, bodyLenght);
		}else if(type.equals(Type.GET_MESSAGES)){
			return decodeGetMessages(id, deviceId, bodyLenght);
		}else if(type.equals(Type.DELETE_MESSAGES)){
			return decodeDeleteMessages(id, deviceId, bodyLenght);
		}else if(type.equals(Type.GET_MESSAGES_RESPONSE)){
			return decodeGetMessagesResponse(id, deviceId, bodyLenght);
		}else if(type.equals(Type.GET_MESSAGE_SESSIONS)){
			return decodeGetMessageSessions(id, deviceId, bodyLenght);
		}else if(type.equals(Type.GET_MESSAGE_SESSIONS_RESPONSE)){
			return decodeGetMessageSessionsResponse(id, deviceId, bodyLenght);
		}else if(type.equals(Type.GET_MESSAGE_SESSION_EXTS)){
			return decodeGetMessageSessionExts(id, deviceId, bodyLenght);
		}else if(type.equals(Type.GET_MESSAGE_SESSION_EXTS_RESPONSE)){
			return decodeGetMessageSessionExtsResponse(id, deviceId, bodyLenght);
		}else if(type.equals(Type.UPDATE_MESSAGE_SESSION)){
			return decodeUpdateMessageSession(id, deviceId, bodyLenght);
		}else if(type.equals(Type.REQUEST_PRIMARY)){
			return decodeRequestPrimary(id, deviceId, bodyLenght);
		}else if(type.equals(Type.QUOTE_RESPONSE)){
			return decodeQuoteResponse( id, deviceId, bodyLenght) ;
		}
		else if(type.equals(Type.PING)){
			return decodePing( id, deviceId, bodyLenght) ;
		}
		else if(type.equals(Type.REQUEST)){
			return decodeRequest( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.RESPONSE)){
			return decodeResponse( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.NOTIFICATION)){
			return decodeNotification( id, deviceId, bodyLenght) ;
		}else if(type.equals(Type.QUOTE_PING)){
			return decodeQuotePing(id, deviceId, bodyLenght) ;
		}else{
			throw new IOFormatException("unknown command type");
		}
	}



	/**
	 * The body is a single long timestamp; bodyLength is not consulted.
	 */
	private Command decodeQuotePing(final int id, final String deviceId, final int bodyLength) throws IOException{
		QuotePing cmd = new QuotePing();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setTimestamp(this.reader.readLong());
		
		return cmd;
	}
	private Command decodeQuoteResponse(final int id, final String deviceId, final int bodyLength) throws IOException{
		QuoteResponse cmd = new QuoteResponse();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setStatus(reader.readVarInt());
		cmd.setResponse(reader.readString());
		return cmd;
	}
	
	private Command decodePing(final int id, final String deviceId, final int bodyLength) throws IOException{
		Ping cmd = new Ping();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setTimestamp(this.reader.readLong());
		
		return cmd;
	}
	
	/**
	 * Versions above 2 are refused before any body field is read. After the version the order is
	 * fixed: user id, access token, endpoint, header bytes, body bytes.
	 */
	private Command decodeRequest(final int id, final String deviceId, final int bodyLength) throws IOException{
		Request cmd =new Request();
		
		int version = reader.readVarInt();
		if ( version > 2) {
			throw new IOFormatException("unknown command version");
		}
		
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setVersion(version);
		cmd.setUserId(this.reader.readLong());
		cmd.setAccessToken(this.reader.readString());
		cmd.setEndpoint(reader.readString());
		cmd.setHeader(reader.readBytes());
		cmd.setBody(reader.readBytes());
		
		return cmd;
	}
	
	
	/**
	 * Same layout as a request without the user id and access token, and the status is a full int
	 * rather than a varint.
	 */
	private Command decodeResponse(final int id, final String deviceId, final int bodyLength) throws IOException{
		Response cmd =new Response();
		
		int version = reader.readVarInt();
		if ( version > 2) {
			throw new IOFormatException("unknown command version");
		}
		
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setVersion(version);
		cmd.setEndpoint(reader.readString());
		cmd.setStatus(reader.readInt());
		cmd.setHeader(reader.readBytes());
		cmd.setBody(reader.readBytes());
		
		return cmd;
	}
	
	private Command decodeNotification(final int id, final String deviceId, final int bodyLength) throws IOException{
		Notification cmd =new Notification();
		
		int version = reader.readVarInt();
		if ( version > 2) {
			throw new IOFormatException("unknown command version");
		}
		
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setVersion(version);
		// The notification type is a varint ordinal into NotificationType, range-checked like the
		// command type, so NotificationType's declaration order is also part of the wire format.
		int notificationOrd = reader.readVarInt();
		if (notificationOrd < 0 || notificationOrd >= NotificationType.values().length) {
			throw new IOFormatException("unknown notification type");
		}
		cmd.setNotificationType(NotificationType.values()[notificationOrd]);
		cmd.setHeader(reader.readBytes());
		cmd.setBody(reader.readBytes());
		
		return cmd;
	}
	/**
	 * This command has no body fields, so nothing after the header is read.
	 */
	private Command decodeRequestPrimary(final int id, final String deviceId, final int bodyLength){
		RequestPrimary cmd = new RequestPrimary();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		return cmd;
		
	}

	private DeleteMessages decodeDeleteMessages(final int id, final String deviceId, final int bodyLength) throws IOException {
		DeleteMessages cmd = new DeleteMessages();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		cmd.setOwnerId(reader.readLong());
		cmd.setTargetId(reader.readLong());
		// Only a byte of exactly 1 means true. Any other value, for example 2, decodes as false.
		// The other flag bytes in this class follow the same rule.
		cmd.setTargetGroup(reader.readUnsignedByte() == 1);
		return cmd;
	}

	private UpdateMessageSession decodeUpdateMessageSession(int id, String deviceId, int bodyLength)
			throws IOException {
		UpdateMessageSession updateStatus = new UpdateMessageSession();
		updateStatus.setId(id);
		updateStatus.setDeviceId(deviceId);

		// The body is one message session in the layout MessageSession.decodeMessageSession reads.
		MessageSession ms = MessageSession.decodeMessageSession(reader);
		updateStatus.setMessageSession(ms);
		return updateStatus;
	}

	private Connect decodeConnect(final int id, final String deviceId, final int bodyLenngth) throws IOException {
		// Position is sampled before the mandatory user id and token so the bytes they took can be
		// subtracted from bodyLenngth. If the body length is 30 and those two fields took all 30,
		// left is 0 and version and channel stay unset.
		int startCount = this.reader.position();
		Connect cmd = new Connect();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		cmd.setUserId(this.reader.readLong());
		cmd.setAccessToken(this.reader.readString());
		int consumed = this.reader.position() - startCount;
		int left = bodyLenngth - consumed;

		// optional fields follow only when the body has bytes left
		if (left > 0) {
			// The flags arrive channel first, but the strings that follow come in the opposite
			// order, version before channel.
			Boolean hasChannel = this.reader.readBoolean();
			Boolean hasVersion = this.reader.readBoolean();
			this.reader.alignToByte();
			if (hasVersion) {
				cmd.setVersion(this.reader.readString());
			}
			if (hasChannel) {
				cmd.setChannel(this.reader.readString());
			}
		}

		return cmd;
	}

	private Disconnect decodeDisconnect(final int id, final String deviceId, final int bodyLenngth) throws IOException {
		Disconnect cmd = new Disconnect();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setUserId(this.reader.readLong());
		return cmd;
	}

	private ConnectResponse decodeConnectResponse(final int id, final String deviceId, final int bodyLenngth)
			throws IOException {
		ConnectResponse cmd = new ConnectResponse();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		cmd.setUserId(this.reader.readLong());
		boolean connected = this.reader.readUnsignedByte() == 1;
		cmd.setConnected(connected);

		return cmd;
	}

	private Typing decodeTyping(final int id, final String deviceId, final int bodyLenngth) throws IOException {
		Typing cmd = new Typing();
		
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		
		cmd.setFromId(this.reader.readLong());
		cmd.setToId(this.reader.readLong());
		boolean isTyping = this.reader.readUnsignedByte() == 1;
		cmd.setTyping(isTyping);
		return cmd;
	}

	private Read decodeRead(final int id, final String deviceId, final int bodyLenngth) throws IOException {
		Read cmd = new Read();
		
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		
		cmd.setFromId(this.reader.readLong());
		cmd.setToId(this.reader.readLong());
		boolean isToGroup = this.reader.readUnsignedByte() == 1;
		cmd.setToGroup(isToGroup);
		
		return cmd;
	}

	private ReadAll decodeReadAll(final int id, final String deviceId, final int bodyLenngth) throws IOException {

		ReadAll cmd = new ReadAll();
		
		cmd.setId(id);
		cmd.setDeviceId(deviceId);
		
		boolean success = this.reader.readUnsignedByte() == 1;
		cmd.setSuccess(success);

		return cmd;
	}

	private Deliver decodeDeliver(final int id, final String deviceId, final int bodyLength) throws IOException {
		Deliver deliver = new Deliver();
		deliver.setId(id);
		deliver.setDeviceId(deviceId);

		// The body is this one-byte primary flag followed by messages packed back to back with no
		// count.
		deliver.setPrimary(reader.readUnsignedByte() == 1);

		List<Message> list = new ArrayList<Message>();
		// Starts one below bodyLength to account for the flag byte. With a body length of 41 and
		// two messages of 20 bytes each, left goes 40, 20, 0 and the loop stops.
		int left = bodyLength - 1;

		// Each element decoder must consume exactly the bytes written for that element. Otherwise
		// left drifts and later reads start at the wrong offset in the stream.
		while (left > 0) {
			int startCount = reader.position();
			Message m = Message.decodeMessage(reader);
			list.add(m);
			int consumed = reader.position() - startCount;
			left -= consumed;
		}

		deliver.setMessages(list);

		return deliver;
	}

	private DeliverReceipt decodeDeliverReceipt(final int id, final String deviceId, final int bodyLength) throws IOException {
		DeliverReceipt deliver = new DeliverReceipt();
		deliver.setId(id);
		deliver.setDeviceId(deviceId);

		// The number of ids comes only from bodyLength. Each id's consumed size is measured
		// through position, not assumed.
		List<Long> list = new ArrayList<Long>();
		int left = bodyLength;

		while (left > 0) {
			int startCount = reader.position();
			long messageId = reader.readLong();
			list.add(messageId);
			int consumed = reader.position() - startCount;
			left -= consumed;
		}

		deliver.setMessageIds(list);
		return deliver;
	}

	private GetMessages decodeGetMessages(final int id, final String deviceId, final int bodyLength) throws IOException {
		GetMessages cmd = new GetMessages();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		cmd.setOwnerId(reader.readLong());
		cmd.setTargetId(reader.readLong());
		cmd.setTargetGroup(this.reader.readUnsignedByte() == 1);

		// Three presence flags come before the optional fields. Only fields whose flag is set
		// follow, in the same since, until, limit order, and the others are never set on the
		// command.
		boolean beforeHasSinceDate = reader.readBoolean();
		boolean beforeHasUntilDate = reader.readBoolean();
		boolean beforeHasLimit = reader.readBoolean();

		this.reader.alignToByte();
		if (beforeHasSinceDate) {
			cmd.setSinceDate(reader.readLong());
		}
		if (beforeHasUntilDate) {
			cmd.setUntilDate(reader.readLong());
		}
		if (beforeHasLimit) {
			cmd.setLimit(reader.readInt());
		}

		return cmd;
	}

	private GetMessagesResponse decodeGetMessagesResponse(final int id, final String deviceId, final int bodyLength) throws IOException {
		GetMessagesResponse cmd = new GetMessagesResponse();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		List<Message> list = new ArrayList<Message>();
		// Same length-driven loop as decodeDeliver without the leading flag byte; a body length of
		// 0 gives an empty list.
		int left = bodyLength;

		while (left > 0) {
			int startCount = this.reader.position();
			Message m = Message.decodeMessage(this.reader);
			list.add(m);
			int consumed = this.reader.position() - startCount;
			left -= consumed;
		}

		cmd.setMessages(list);
		return cmd;
	}

	private GetMessageSessions decodeGetMessageSessions(final int id, final String deviceId, final int bodyLength) throws IOException {
		GetMessageSessions cmd = new GetMessageSessions();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		cmd.setOwnerId(reader.readLong());
		return cmd;
	}

	private GetMessageSessionsResponse decodeGetMessageSessionsResponse(final int id, final String deviceId, final int bodyLength) throws IOException {
		GetMessageSessionsResponse cmd = new GetMessageSessionsResponse();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		List<MessageSession> list = new ArrayList<MessageSession>();
		// Same loop over message sessions, ending when the consumed bytes reach bodyLength.
		int left = bodyLength;

		while (left > 0) {
			int startCount = this.reader.position();
			MessageSession ms = MessageSession.decodeMessageSession(this.reader);
			list.add(ms);
			int consumed = this.reader.position() - startCount;
			left -= consumed;
		}

		cmd.setMessageSessions(list);
		return cmd;
	}

	private GetMessageSessionExts decodeGetMessageSessionExts(final int id, final String deviceId, final int bodyLength) throws IOException {
		GetMessageSessionExts cmd = new GetMessageSessionExts();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		cmd.setOwnerId(reader.readLong());

		return cmd;
	}

	private GetMessageSessionExtsResponse decodeGetMessageSessionExtsResponse(final int id, final String deviceId, final int bodyLength) throws IOException {
		GetMessageSessionExtsResponse cmd = new GetMessageSessionExtsResponse();
		cmd.setId(id);
		cmd.setDeviceId(deviceId);

		List<MessageSessionExt> list = new ArrayList<MessageSessionExt>();
		// Same loop over session extensions; a body length of 0 yields an empty list.
		int left = bodyLength;

		while (left > 0) {
			int startCount = this.reader.position();
			MessageSessionExt mse = MessageSessionExt.decodeMessageSessionExt(this.reader);
			list.add(mse);
			int consumed = this.reader.position() - startCount;
			left -= consumed;
		}

		cmd.setMessageSessionExts(list);
		return cmd;
	}
}
