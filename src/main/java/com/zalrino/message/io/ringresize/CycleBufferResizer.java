/*
 * Moves a ring's unread bytes, oldest first, to index 0 of a new heap buffer whose capacity must
 * be at least the stored count.
 */
package com.zalrino.message.io.ringresize;

import com.zalrino.message.io.ringbuffer.CycleChunkBuffer;

import java.nio.ByteBuffer;

public class CycleBufferResizer
{
    public static CycleChunkBuffer resize(CycleChunkBuffer buffer,int newCapacity)
    {
        CycleChunkBuffer newBuffer = new CycleChunkBuffer(ByteBuffer.allocate(newCapacity));
        int p = buffer.getPosition();
        int r = buffer.getRemaining();
        int c = buffer.getCapacity();
        int wend = (p + r)%c;
        // E.g. capacity 16, position 4, remaining 6: data starts at 10, first is 6 bytes up to the
        // array end, then 4 more come from index 0.
        int first = Math.min(c-r, c-wend);
        newBuffer.writeBytes(buffer.getArray(), wend, first);//Write skipping the blank
        if (c-r > first)
            newBuffer.writeBytes(buffer.getArray(), 0, c-r-first);
        return newBuffer;
    }
}
