package org.apache.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Apache HttpCore's HttpEntity, which android-all (API 35) no longer carries: the body of an
 * HTTP message.
 */
public interface HttpEntity {

    boolean isRepeatable();

    boolean isChunked();

    long getContentLength();

    Header getContentType();

    Header getContentEncoding();

    InputStream getContent() throws IOException;

    void writeTo(OutputStream out) throws IOException;

    boolean isStreaming();

    void consumeContent() throws IOException;
}
