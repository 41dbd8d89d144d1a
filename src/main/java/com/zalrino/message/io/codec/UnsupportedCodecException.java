/*
 * Thrown by the parser when the high nibble of the first byte is not version 2; a
 * FragmentCodecException, so also an IOException.
 */
package com.zalrino.message.io.codec;

public class UnsupportedCodecException extends FragmentCodecException
{
    private static final long serialVersionUID = -1623655567618568061L;

    public UnsupportedCodecException()
    {
    }

    public UnsupportedCodecException(String message)
    {
        super(message);
    }

    public UnsupportedCodecException(Throwable cause)
    {
        super(cause);
    }

    public UnsupportedCodecException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
