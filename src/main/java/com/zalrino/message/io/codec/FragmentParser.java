/*
 * Validates and decodes one fragment starting at offset, throwing on bad bytes rather than
 * returning a partial result; bytes past the encoded size are left for the caller.
 */
package com.zalrino.message.io.codec;

import com.zalrino.message.io.ByteUtils;
import com.zalrino.message.io.Fragment;

public class FragmentParser
{

    public static Fragment parse(byte[] src, int offset) throws CorruptedFragmentException, UnsupportedCodecException
    {
        int rv = src.length - offset;
        if (rv < 1)
        {
            throw new CorruptedFragmentException();
        }
        int version = (src[offset] >> 4) & 0xFF;
        // The version is checked before the 12-byte minimum, so a short input carrying another
        // version reports unsupported rather than corrupted.
        if (version != 2)
        {
            throw new UnsupportedCodecException();
        }

        if (rv < 12)
        {
            throw new CorruptedFragmentException();
        }

        long size = ByteUtils.readUInt32(src, offset + 8);
        if (src.length - offset < size)
        {
            throw new CorruptedFragmentException();
        }

        // Header length comes from the low nibble in 4-byte words; the encoder writes 3, giving
        // 12, so a 17-byte fragment yields a 5-byte payload at offset + 12.
        int headerlen = (src[offset] & 0xF) * 4;
        if (size < headerlen)
        {
            throw new CorruptedFragmentException();
        }
        int pos = offset + headerlen;
        int len = (int) (size - headerlen);
        int checksum = src[offset + 3] & 0xFF;
        if (checksum != ByteUtils.crc8(src, pos, len))
        {
            throw new CorruptedFragmentException();
        }

        Fragment f = new Fragment();
        // Records when parsing happened, not a value read from the bytes.
        f.setTimestamp(System.currentTimeMillis());
        f.setEncrypted((src[offset + 1] & 0x80) > 0);
        f.setCompressed((src[offset + 1] & 0x40) > 0);
        f.setType((src[offset + 2] >> 4) & 0xF);
        f.setAckrequired((src[offset + 2] & 0x8) > 0);
        f.setEndpoint(src[offset + 2] & 0x7);
        f.setSequence(ByteUtils.readUInt32(src, offset + 4));

        byte[] data = new byte[len];
        System.arraycopy(src, pos, data, 0, len);
        f.setPayload(data);

        return f;
    }
}
