/*
 * Inflates a complete gzip byte array in memory and returns the bytes.
 */
package com.zalrino.message.io.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipDecompressor
{
    public static byte[] decompress(byte[] buff) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(buff));

        int size = 1024;
        byte[] temp = new byte[size];
        int len = -1;

        try
        {
            // Copies in chunks of up to 1024 bytes until end of stream; corrupt or truncated input
            // surfaces as an IOException.
            while ((len = gis.read(temp, 0, size)) != -1)
            {
                out.write(temp, 0, len);
            }
        }
        finally
        {
            gis.close();
        }

        return out.toByteArray();
    }
}
