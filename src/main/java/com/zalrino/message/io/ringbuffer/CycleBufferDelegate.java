/*
 * Forwards each CycleBuffer call to the inherited buffer field, which must be assigned first, and
 * adds a step moving position and remaining together.
 */
package com.zalrino.message.io.ringbuffer;

public class CycleBufferDelegate extends RingBufferBase implements CycleBuffer
{
    
    /**
     * E.g. capacity 8, position 6, c 3 gives position 1 and three fewer free bytes; position stays
     * put when c is not positive.
     */
    public static void advance(final CycleBuffer buf,int c)
    {
        buf.setRemaining(buf.getRemaining()-c);
        if(c>0)
        {
            buf.setPosition((buf.getPosition()+c)%buf.getCapacity());
        }
    }

    @Override
    public CycleBuffer setPosition(int position)
    {
        return buffer.setPosition(position);
    }

    @Override
    public int getPosition()
    {
        return buffer.getPosition();
    }

    @Override
    public CycleBuffer setRemaining(int remaining)
    {
        return buffer.setRemaining(remaining);
    }

    @Override
    public int getRemaining()
    {
        return buffer.getRemaining();
    }

    @Override
    public int getCapacity()
    {
        return buffer.getCapacity();
    }

}
