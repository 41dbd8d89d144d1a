/*
 * Signals bytes that fail the parser's structural checks, such as too little data, a size below
 * the header length or a payload checksum mismatch.
 */
package com.zalrino.message.io.codec;

public class CorruptedFragmentException extends FragmentCodecException
{

    private static final long serialVersionUID = 8011103886033203515L;

    public CorruptedFragmentException()
    {
    }

    public CorruptedFragmentException(String message)
    {
        super(message);
    }

    public CorruptedFragmentException(Throwable cause)
    {
        super(cause);
    }

    public CorruptedFragmentException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
