package com.zalrino.message.io.ringresize;

import com.zalrino.message.io.ringbuffer.CycleChunkBuffer;

import java.nio.ByteBuffer;

public class CycleBufferResizer
{
    public static CycleChunkBuffer resize(CycleChunkBuffer buffer,int newCapacity)
    {
        CycleChunkBuffer newBuffer = new CycleChunkBuffer(ByteBuffer.allocate(newCapacity));
        byte[] data = new byte[buffer.getCapacity() - buffer.getRemaining()];
        buffer.readBytes(data, 0, data.length);//Read around the wrap, skipping the blank
        newBuffer.writeBytes(data, 0, data.length);
        return newBuffer;
    }
}
