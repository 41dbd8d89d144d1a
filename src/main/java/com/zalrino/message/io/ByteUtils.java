/*
 * Static helpers for the fragment codec that read and write big-endian unsigned integers, emit a
 * variable-length integer and take a one-byte checksum from CRC32.
 */
package com.zalrino.message.io;

import java.util.zip.CRC32;

public final class ByteUtils
{
	// Low byte of the CRC32 of the given range
	public final static int crc8(final byte[] buff, final int offset, final int length)
	{
        CRC32 crc = new CRC32();
		crc.update(buff, offset, length);
        return (int)(crc.getValue()&0xFF);
	}

    public final static long readUInt32(final byte[] buff,int offset)
    {
        // Each byte is masked to 0..255 before shifting; the top byte shifted by 24 can make the
        // int negative, and the final long mask turns that back into the unsigned value.
        return (
           ((buff[offset++]&0xFF) << 24) |
           ((buff[offset++]&0xFF) << 16) |
           ((buff[offset++]&0xFF) << 8) |
           ((buff[offset++]&0xFF)))&0xFFFFFFFFl;
    }
    
	public final static void writeUInt32(byte[] buff,int offset,final long value)
	{
		buff[offset++] = (byte) (value >>> 24);
		buff[offset++] = (byte) (value >>> 16);
		buff[offset++] = (byte) (value >>> 8);
		buff[offset++] = (byte) (value);
	}

	public final static void writeUInt64(byte[] buff,int offset,final long value)
	{
		buff[offset++] = (byte)(value >>> 56);
        buff[offset++] = (byte)(value >>> 48);
        buff[offset++] = (byte)(value >>> 40);
        buff[offset++] = (byte)(value >>> 32);
        buff[offset++] = (byte)(value >>> 24);
        buff[offset++] = (byte)(value >>> 16);
        buff[offset++] = (byte)(value >>> 8);
        buff[offset++] = (byte)(value);
	}

	/**
	 * Returns the number of bytes written, 1 to 10, and the caller must leave that much room; e.g.
	 * 300 splits into groups 2 and 44 and is written as 0x82 0x2C, while 0 becomes a single 0x00.
	 */
	public final static int writeVarLong(final byte[] buf,int offset, final long value)
	{
		// variable-length encoding, 7 bits per byte, most significant group first
		long val = value;
		byte temp_buffer[] = new byte[10];
		temp_buffer[0] = (byte) val;
		int count = 1;
		for (; (val >>>= 7) > 0;)
		{
			temp_buffer[count] = (byte) val;
			count += 1;
		}
		for (int i = count; i > 0; --i)
		{
			buf[offset] = (byte) (temp_buffer[i - 1] | 128);
			offset++;
		}
		// Clearing the high bit of the last byte marks the end, and every earlier byte keeps its
		// continuation bit.
		buf[offset - 1] &= 127;
		return count;
	}
}
