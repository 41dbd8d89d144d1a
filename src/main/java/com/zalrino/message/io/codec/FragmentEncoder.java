/*
 * Serializes a fragment into a 12-byte header followed by its payload, in the layout that
 * FragmentParser reads back.
 */
package com.zalrino.message.io.codec;

import com.zalrino.message.io.ByteUtils;
import com.zalrino.message.io.Fragment;
import com.zalrino.message.io.FragmentFlags;

public class FragmentEncoder
{
    public static byte[] encode(Fragment message)
    {
        byte[] buf = new byte[12 + FragmentFlags.payloadLength(message)];

        // version 2 in the high nibble, header length in 4-byte words in the low nibble
        buf[0] = 32;
        buf[0] |= 3;

        buf[1] = (byte) (FragmentFlags.encryptedFlag(message) << 7);
        buf[1] |= (byte) (FragmentFlags.compressedFlag(message) << 6);

        // The byte cast keeps only the low 4 bits of type; e.g. type 18 is sent as 2.
        buf[2] = (byte) (message.getType() << 4);
        buf[2] |= (byte) (FragmentFlags.ackRequiredFlag(message) << 3);
        buf[2] |= (byte) (message.getEndpoint() & 7);

        ByteUtils.writeUInt32(buf, 4, message.getSequence());

        // Total length including the header, which the parser uses to find where the fragment
        // ends.
        ByteUtils.writeUInt32(buf, 8, buf.length);
        // CRC32 over no bytes is 0, so writing 0 here matches what the parser computes for an
        // empty payload.
        if (FragmentFlags.payloadLength(message) < 1)
        {
            buf[3] = 0;
        }
        else
        {
            byte[] body = message.getPayload();

            buf[3] = (byte) ByteUtils.crc8(body, 0, body.length);
            System.arraycopy(body, 0, buf, 12, body.length);
        }
        return buf;
    }

}
