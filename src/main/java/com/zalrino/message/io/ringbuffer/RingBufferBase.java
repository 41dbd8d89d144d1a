/*
 * Holds the CycleBuffer that subclasses forward to; nothing here assigns it.
 */
package com.zalrino.message.io.ringbuffer;

public abstract class RingBufferBase
{
    protected CycleBuffer buffer;
    
}
