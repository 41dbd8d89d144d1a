/*
 * Pulls the next complete fragment out of a CycleChunkBuffer, returning null while fewer bytes are
 * stored than the header's length field asks for.
 */
package com.zalrino.message.io.codec;

import com.zalrino.message.io.ByteUtils;
import com.zalrino.message.io.Fragment;
import com.zalrino.message.io.ringbuffer.CycleChunkBuffer;

public class RingFragmentDecoder
{

    public static Fragment decode(CycleChunkBuffer buffer) throws CorruptedFragmentException, UnsupportedCodecException
    {
        int capacity = buffer.getCapacity();
        // Remaining is free space, so capacity minus remaining is the count of stored, unread
        // bytes.
        int acvaliable = capacity - buffer.getRemaining();
        if (acvaliable >= 12)
        {
            byte[] flag = new byte[12];
            int tr = buffer.getRemaining();
            int tp = buffer.getPosition();
            // Try to peek fragment length
            buffer.readBytes(flag, 0, 12);
            // readBytes consumed the 12 bytes by raising remaining; restoring both fields turns it
            // into a peek.
            buffer.setRemaining(tr);
            buffer.setPosition(tp);

            long length = ByteUtils.readUInt32(flag, 8);
            if (acvaliable >= length)
            {
                // Unread data begins just past the free region; in-place parsing needs the whole
                // fragment before the array end.
                int ap = (tp + tr)%capacity;
                if (buffer.hasArray()&& (ap+length <= capacity))
                {
                    // The fragment is marked consumed before parsing, so a parse exception still
                    // removes it; the copy branch behaves the same.
                    buffer.setRemaining((int) (tr + length));
                    Fragment msg = FragmentParser.parse(buffer.getArray(), ap);
                    return msg;
                }
                else
                {
                    byte[] data = new byte[(int) length];
                    buffer.readBytes(data, 0, data.length);
                    return FragmentParser.parse(data, 0);
                }
            }
        }
        return null;
    }
    
}
