/*
 * Gzips a whole byte array in memory.
 */
package com.zalrino.message.io.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor
{
    public static byte[] compress(byte[] buff) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(bos);
        zos.write(buff);
        // Closing finishes the gzip stream and writes its trailer, so it must come before
        // toByteArray.
        zos.close();
        return bos.toByteArray();
    }

}
