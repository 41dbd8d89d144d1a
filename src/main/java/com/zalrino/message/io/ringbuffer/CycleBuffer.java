/*
 * Position, free-space count and capacity of a ring buffer; setters chain.
 */
package com.zalrino.message.io.ringbuffer;

public interface CycleBuffer
{

    int getPosition();
    
    CycleBuffer setPosition(int position);

    int getRemaining();
    
    CycleBuffer setRemaining(int remaining);

    int getCapacity();
}
