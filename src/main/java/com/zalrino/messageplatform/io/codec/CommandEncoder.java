/*
 * encode writes the type-specific body into a separate encoder first, because the frame has to
 * carry the body's length before the body. Data classes such as Message, MessageSession and
 * MessageSessionExt are handed the body encoder and call its public write methods. Booleans stay
 * buffered as bits until they are flushed, so any byte written in between lands ahead of the flags
 * still pending, and callers align before writing bytes.
 */
package com.zalrino.messageplatform.io.codec;

import com.zalrino.message.io.ByteUtils;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Command.Type;
import com.zalrino.messageplatform.io.Notification;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.util.ByteStrings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes a command in the layout CommandDecoder reads: type ordinal, int id, device id, body
 * length, body. Null numbers go out as 0, null strings and bytes as empty.
 */
public class CommandEncoder {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int bits;
	/**
	 * How many bits are pending, from 0 to 7 between calls.
	 */
	private int bitCount;

	public static byte[] encode(Command cmd) throws IOException {
		Type type = cmd.getType();
		// A command with no type cannot be framed, so encoding fails with IOFormatException.
		if (type == null) {
			throw new IOFormatException("unknown command type");
		}
		CommandEncoder body = new CommandEncoder();
		body.encodeBody(cmd, type);
		// Flushes any flags left by the last body field, so the body ends on a byte and its length
		// counts them.
		body.alignToByte();
		byte[] bodyBytes = body.out.toByteArray();

		CommandEncoder frame = new CommandEncoder();
		// A single byte holding the ordinal, so the order of Command.Type's constants is part of
		// the format.
		frame.writeByte(type.ordinal());
		frame.writeInt(cmd.getId() == null ? 0 : cmd.getId());
		frame.writeString(cmd.getDeviceId());
		// The length prefix lets a reader find where this command's body ends.
		frame.writeVarInt(bodyBytes.length);
		frame.out.write(bodyBytes);
		return frame.out.toByteArray();
	}

	private void encodeBody(Command cmd, Type type) throws IOException {
		switch (type) {
			case CONNECT: {
				Command.Connect c = (Command.Connect) cmd;
				writeLong(c.getUserId());
				writeString(c.getAccessToken());
				// When both optional strings are absent, the body ends after the token. Otherwise
				// a flag byte follows, with channel's presence in bit 7 and version's in bit 6,
				// and then the present strings, version first.
				if (c.getVersion() != null || c.getChannel() != null) {
					writeBoolean(c.getChannel() != null);
					writeBoolean(c.getVersion() != null);
					alignToByte();
					if (c.getVersion() != null) {
						writeString(c.getVersion());
					}
					if (c.getChannel() != null) {
						writeString(c.getChannel());
					}
				}
				break;
			}
			case DISCONNECT:
				writeLong(((Command.Disconnect) cmd).getUserId());
				break;
			case CONNECT_RESPONSE:
				writeLong(((Command.ConnectResponse) cmd).getUserId());
				// writeFlag spends a whole byte, unlike the single bit a writeBoolean takes.
				writeFlag(((Command.ConnectResponse) cmd).getConnected());
				break;
			case TYPING: {
				Command.Typing c = (Command.Typing) cmd;
				writeLong(c.getFromId());
				writeLong(c.getToId());
				writeFlag(c.getTyping());
				break;
			}
			case READ: {
				Command.Read c = (Command.Read) cmd;
				writeLong(c.getFromId());
				writeLong(c.getToId());
				writeFlag(c.getToGroup());
				break;
			}
			case READ_ALL:
				writeFlag(((Command.ReadAll) cmd).getSuccess());
				break;
			case DELIVER: {
				Command.Deliver c = (Command.Deliver) cmd;
				writeFlag(c.getPrimary());
				// Messages follow one another with no count, so only the body length bounds the
				// list.
				if (c.getMessages() != null) {
					for (Message m : c.getMessages()) {
						m.encodeMessage(this);
					}
				}
				break;
			}
			case DELIVER_RECEIPT:
				if (((Command.DeliverReceipt) cmd).getMessageIds() != null) {
					for (Long id : ((Command.DeliverReceipt) cmd).getMessageIds()) {
						writeLong(id);
					}
				}
				break;
			case GET_MESSAGES: {
				Command.GetMessages c = (Command.GetMessages) cmd;
				writeLong(c.getOwnerId());
				writeLong(c.getTargetId());
				writeFlag(c.getTargetGroup());
				// Three presence bits follow the group byte. With only since set, bits is 100 and
				// alignToByte writes 0x80, followed by one 8-byte long.
				writeBoolean(c.getSinceDate() != null);
				writeBoolean(c.getUntilDate() != null);
				writeBoolean(c.getLimit() != null);
				alignToByte();
				if (c.getSinceDate() != null) {
					writeLong(c.getSinceDate());
				}
				if (c.getUntilDate() != null) {
					writeLong(c.getUntilDate());
				}
				if (c.getLimit() != null) {
					writeInt(c.getLimit());
				}
				break;
			}
			case GET_MESSAGES_RESPONSE:
				if (((Command.GetMessagesResponse) cmd).getMessages() != null) {
					for (Message m : ((Command.GetMessagesResponse) cmd).getMessages()) {
						m.encodeMessage(this);
					}
				}
				break;
			case DELETE_MESSAGES: {
				Command.DeleteMessages c = (Command.DeleteMessages) cmd;
				writeLong(c.getOwnerId());
				writeLong(c.getTargetId());
				writeFlag(c.getTargetGroup());
				break;
			}
			case GET_MESSAGE_SESSIONS:
				writeLong(((Command.GetMessageSessions) cmd).getOwnerId());
				break;
			case GET_MESSAGE_SESSIONS_RESPONSE:
				if (((Command.GetMessageSessionsResponse) cmd).getMessageSessions() != null) {
					for (MessageSession ms : ((Command.GetMessageSessionsResponse) cmd).getMessageSessions()) {
						ms.encodeMessageSession(this);
					}
				}
				break;
			case GET_MESSAGE_SESSION_EXTS:
				writeLong(((Command.GetMessageSessionExts) cmd).getOwnerId());
				break;
			case GET_MESSAGE_SESSION_EXTS_RESPONSE:
				if (((Command.GetMessageSessionExtsResponse) cmd).getMessageSessionExts() != null) {
					for (MessageSessionExt ext : ((Command.GetMessageSessionExtsResponse) cmd).getMessageSessionExts()) {
						ext.encodeMessageSessionExt(this);
					}
				}
				break;
			case UPDATE_MESSAGE_SESSION:
				((Command.UpdateMessageSession) cmd).getMessageSession().encodeMessageSession(this);
				break;
			case REQUEST: {
				Request r = (Request) cmd;
				// A null version is sent as CMD_VERSION, never as 0.
				writeVarInt(r.getVersion() == null ? Command.CMD_VERSION : r.getVersion());
				writeLong(r.getUserId());
				writeString(r.getAccessToken());
				writeString(r.getEndpoint());
				writeBytes(r.getHeader());
				writeBytes(r.getBody());
				break;
			}
			case RESPONSE: {
				Response r = (Response) cmd;
				writeVarInt(r.getVersion() == null ? Command.CMD_VERSION : r.getVersion());
				writeString(r.getEndpoint());
				writeInt(r.getStatus() == null ? 0 : r.getStatus());
				writeBytes(r.getHeader());
				writeBytes(r.getBody());
				break;
			}
			case NOTIFICATION: {
				Notification n = (Notification) cmd;
				writeVarInt(n.getVersion() == null ? Command.CMD_VERSION : n.getVersion());
				writeVarInt(n.getNotificationType().ordinal());
				writeBytes(n.getHeader());
				writeBytes(n.getBody());
				break;
			}
			case PING:
				writeLong(((Command.Ping) cmd).getTimestamp());
				break;
			case QUOTE_PING:
				writeLong(((Command.QuotePing) cmd).getTimestamp());
				break;
			case QUOTE_PONG:
				writeLong(((Command.QuotePong) cmd).getTimestamp());
				break;
			case QUOTE_RESPONSE:
				writeVarInt(((Command.QuoteResponse) cmd).getStatus());
				writeString(((Command.QuoteResponse) cmd).getResponse());
				break;
			default:
				// REQUEST_PRIMARY has no body
				break;
		}
	}

	private void writeFlag(Boolean flag) {
		writeByte(Boolean.TRUE.equals(flag) ? 1 : 0);
	}

	public void writeByte(int b) {
		out.write(b);
	}

	public void writeInt(int v) {
		byte[] b = new byte[4];
		ByteUtils.writeUInt32(b, 0, v);
		out.write(b, 0, 4);
	}

	public void writeLong(Long v) {
		byte[] b = new byte[8];
		// A null long becomes eight bytes of 0, which the reader cannot tell apart from a real 0.
		ByteUtils.writeUInt64(b, 0, v == null ? 0 : v);
		out.write(b, 0, 8);
	}

	public void writeVarInt(int v) {
		byte[] b = new byte[10];
		// The value writeVarLong returns is used as the count of bytes to copy out of the scratch
		// array.
		out.write(b, 0, ByteUtils.writeVarLong(b, 0, v));
	}

	public void writeBytes(byte[] b) {
		// Null and empty both go out as a zero length with no bytes, so the reader gets the same
		// empty value for either.
		if (b == null) {
			b = new byte[0];
		}
		writeVarInt(b.length);
		out.write(b, 0, b.length);
	}

	public void writeString(String s) {
		writeBytes(s == null ? null : ByteStrings.asBytes(s));
	}

	/**
	 * Bits fill a flag byte from the highest bit down; alignToByte writes it out.
	 */
	public void writeBoolean(boolean v) {
		// Example: true, false, true leaves bits at 101 with bitCount 3, and alignToByte then
		// writes 101 shifted left by 5, which is 0xA0.
		bits = (bits << 1) | (v ? 1 : 0);
		// The eighth bit flushes at once, so eight booleans in a row take exactly one byte.
		if (++bitCount == 8) {
			alignToByte();
		}
	}

	public void alignToByte() {
		// Does nothing when no bits are pending, so callers may align after any group of fields.
		if (bitCount > 0) {
			// Shifting left by the number of unused bits moves the first flag to the top bit, and
			// out.write keeps only the low 8 bits.
			out.write(bits << (8 - bitCount));
			bits = 0;
			bitCount = 0;
		}
	}
}
