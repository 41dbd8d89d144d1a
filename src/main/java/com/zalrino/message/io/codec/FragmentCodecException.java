/*
 * Common IOException subtype for codec failures, so one catch handles both corrupted input and an
 * unsupported version; each constructor passes straight to IOException.
 */
package com.zalrino.message.io.codec;

import java.io.IOException;

public class FragmentCodecException extends IOException
{
    private static final long serialVersionUID = 8584490866413231220L;

    public FragmentCodecException()
    {
    }

    public FragmentCodecException(String message)
    {
        super(message);
    }

    public FragmentCodecException(Throwable cause)
    {
        super(cause);
    }

    public FragmentCodecException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
