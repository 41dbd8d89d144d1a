/*
 * Serializable value object for one fragment: header fields, flags, payload and a local timestamp.
 * The parser fills a fresh instance from bytes and the encoder reads one back out; the sequence,
 * type, endpoint, payload and timestamp setters return the instance for chaining.
 */
package com.zalrino.message.io;

import java.io.Serializable;

public class Fragment implements Serializable
{
    private static final long serialVersionUID = -3822423133175318583L;

    /**
     * Encoding keeps only the low 4 bits, as the header's type nibble.
     */
    private int  type;

    /**
     * Encoding keeps only the low 3 bits, so 9 goes out as 1.
     */
    private int  endpoint;

    private boolean compressed;

    private boolean encrypted;
    
    private boolean ackrequired;

    /**
     * Stored and returned by reference with no copy; null counts as an empty payload when
     * encoding.
     */
    private byte[] payload;

    /**
     * Written as a 32-bit unsigned field, so bits above 32 are dropped on encoding.
     */
    private long sequence;

    /**
     * Not carried in the encoded bytes; the parser sets it to the local time of parsing.
     */
    private long timestamp;

    public long getSequence()
    {
        return sequence;
    }

    public Fragment setSequence(long sequence)
    {
        this.sequence = sequence;
        return this;
    }


    public int getType()
    {
        return type;
    }

    public Fragment setType(int type)
    {
        this.type = type;
        return this;
    }


    public boolean isAckrequired()
    {
        return ackrequired;
    }

    public void setAckrequired(boolean ackrequired)
    {
        this.ackrequired = ackrequired;
    }

    public int getEndpoint()
    {
        return endpoint;
    }

    public Fragment setEndpoint(int endpoint)
    {
        this.endpoint = endpoint;
        return this;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public Fragment setPayload(byte[] payload)
    {
        this.payload = payload;
        return this;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Fragment setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        return this;
    }
    
    public String toString(){
    	
    	return String.format("[type:%s] [seq:%s] [end:%s]",type,sequence,endpoint);
    }
    
}
