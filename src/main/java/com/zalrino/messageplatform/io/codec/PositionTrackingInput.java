package com.zalrino.messageplatform.io.codec;

import com.zalrino.messageplatform.util.ByteStrings;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the command wire format and counts the bytes taken, so decoders can measure a body.
 * Numbers are big-endian, varints carry 7 bits a byte with the most significant group first
 * (as ByteUtils.writeVarLong writes them), and booleans are single bits, highest bit first.
 */
public class PositionTrackingInput extends InputStream {

	private final InputStream in;
	private int position;
	private int bits;
	private int bitCount;

	public PositionTrackingInput(InputStream in) {
		this.in = in;
	}

	public int position() {
		return position;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0) {
			position++;
		}
		return b;
	}

	public int readUnsignedByte() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public void readFully(byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int count = in.read(b, n, b.length - n);
			if (count < 0) {
				throw new EOFException();
			}
			n += count;
		}
		position += n;
	}

	public int readInt() throws IOException {
		return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
	}

	public long readLong() throws IOException {
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public int readVarInt() throws IOException {
		int value = 0;
		int b;
		do {
			b = readUnsignedByte();
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	public int readLength() throws IOException {
		int length = readVarInt();
		if (length < 0) {
			throw new IOFormatException("negative length");
		}
		return length;
	}

	public byte[] readBytes() throws IOException {
		byte[] b = new byte[readLength()];
		readFully(b);
		return b;
	}

	public String readString() throws IOException {
		return ByteStrings.asString(readBytes());
	}

	public boolean readBoolean() throws IOException {
		if (bitCount == 0) {
			bits = readUnsignedByte();
			bitCount = 8;
		}
		bitCount--;
		return ((bits >> bitCount) & 1) == 1;
	}

	/**
	 * Drops the bits left in the current flag byte.
	 */
	public void alignToByte() {
		bitCount = 0;
	}
}
