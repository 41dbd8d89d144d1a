/*
 * Fixed-capacity ring buffer over a ByteBuffer, where position is the write index and remaining
 * the free byte count. Unread data starts at (position + remaining) mod capacity and runs up to
 * position. Writes fill from position and lower remaining, reads take the oldest bytes and raise
 * it, each wrapping in at most two copies. Callers must keep writes within remaining and reads
 * within capacity minus remaining.
 */
package com.zalrino.message.io.ringbuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CycleChunkBuffer implements CycleBuffer
{
    private final ByteBuffer buffer;
    private int              position = 0;
    /**
     * The constructor replaces -1 with capacity, so a new buffer is entirely free.
     */
    private int              remaining = -1;
    private final int        capacity;

    public CycleChunkBuffer(ByteBuffer buffer)
    {
        this.capacity = buffer.capacity();
        this.remaining = capacity;
        this.buffer = buffer;
    }

    @Override
    public CycleBuffer setPosition(int position)
    {
        this.position = position;
        return this;
    }

    @Override
    public int getPosition()
    {
        return position;
    }

    @Override
    public CycleBuffer setRemaining(int remaining)
    {
        this.remaining = remaining;
        return this;
    }

    /**
     * Free space in the buffer: writing decreases it, reading increases it.
     * Write remaining will be (capacity-length) when all data is written
     */
    @Override
    public int getRemaining()
    {
        return remaining;
    }

    @Override
    public int getCapacity()
    {
        return capacity;
    }

    public boolean hasArray()
    {
        return buffer.hasArray();
    }

    /**
     * ByteBuffer.array() throws when there is no accessible array, so check hasArray first.
     */
    public byte[] getArray()
    {
        return buffer.array();
    }

    /**
     * Points the shared ByteBuffer at the free span from position, cut at the array end; e.g.
     * capacity 16, position 10, remaining 9 gives 10..15. Filling it leaves the fields here
     * unchanged.
     */
    public ByteBuffer getReadBuffer()
    {
        int alend = position + remaining;
        ((Buffer) buffer).limit(alend > capacity ? capacity : alend);
        ((Buffer) buffer).position(position);
        return buffer;
    }

    /**
     * E.g. capacity 16, position 4, remaining 6 puts the data start at 10; reading 8 takes 10..15
     * then 0..1, and remaining becomes 14.
     */
    public int readBytes(byte[] dst, int offset, int length)
    {
        int alend = position + remaining;
        int wend = alend % capacity;
        int seg1len = capacity - wend;

        ((Buffer) buffer).limit(capacity);
        ((Buffer) buffer).position(wend);

        if (seg1len >= length)
        {
            buffer.get(dst, offset, length);
        }
        else
        {
            buffer.get(dst, offset, seg1len);
            ((Buffer) buffer).position(0);
            buffer.get(dst, offset + seg1len, length - seg1len);
        }
        remaining += length;
        return length;
    }

    /**
     * E.g. capacity 16, position 14: writing 5 puts 2 bytes at 14..15 and 3 at 0..2, leaving
     * position 3.
     */
    public int writeBytes(byte[] src, int offset, int length)
    {
        int seg1len = capacity - position;
        ((Buffer) buffer).limit(capacity);
        ((Buffer) buffer).position(position);

        if (seg1len >= length)
        {
            buffer.put(src, offset, length);
        }
        else
        {
            buffer.put(src, offset, seg1len);
            ((Buffer) buffer).position(0);
            buffer.put(src, offset + seg1len, length - seg1len);
        }

        remaining -= length;
        position = (position + length) % capacity;
        return length;
    }

    @Override
    public String toString()
    {
        return "CycleChunkBuffer [position=" + position + ", remaining=" + remaining + ", capacity=" + getCapacity()
                + "]";
    }

}
