/*
 * Wraps another HTTP entity so that the bytes written while sending it are reported to a listener.
 * Every method except writeTo just forwards to the wrapped entity. writeTo hands the wrapped
 * entity a counting stream, and each write through that stream adds to a shared running total
 * through updateProgress.
 */
package com.sollenex.android.base.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProgressHttpEntity implements HttpEntity {
    private HttpEntity wrappedEntity;
    private ProgressListener listener;
    /**
     * Running total of bytes reported since construction; nothing resets it, so a second writeTo
     * continues counting from the previous total.
     */
    private int transferred;

    public ProgressHttpEntity(HttpEntity wrappedEntity, ProgressListener listener) {
        this.wrappedEntity = wrappedEntity;
        this.listener = listener;
    }

    public interface ProgressListener {
        public void onProgress(int current, int total);
    }

	public void consumeContent() throws IOException {
		wrappedEntity.consumeContent();
	}

	public InputStream getContent() throws IOException {
		return wrappedEntity.getContent();
	}

	public Header getContentEncoding() {
		return wrappedEntity.getContentEncoding();
	}

	public long getContentLength() {
		return wrappedEntity.getContentLength();
	}

	public Header getContentType() {
		return wrappedEntity.getContentType();
	}

	public boolean isChunked() {
		return wrappedEntity.isChunked();
	}

	public boolean isRepeatable() {
		return wrappedEntity.isRepeatable();
	}

	public boolean isStreaming() {
		return wrappedEntity.isStreaming();
	}

    public void writeTo(OutputStream out) throws IOException {
        // All three write overloads are overridden to call the target stream directly, so each
        // byte is counted exactly once instead of going through FilterOutputStream's default
        // single-byte path.
        class ProgressOutputStream extends FilterOutputStream {
            public ProgressOutputStream(OutputStream out) {
                super(out);
            }
            public void write(int oneByte)  throws IOException {
            	out.write(oneByte);
                updateProgress(1);
            }

            public void write(byte[] buffer) throws IOException {
            	out.write(buffer);
                updateProgress(buffer.length);
            }

            public void write(byte[] buffer, int offset, int length) throws IOException {
            	out.write(buffer, offset, length);
                updateProgress(length);
            }

            public void flush() throws IOException {
            	out.flush();
            }

            public void close() throws IOException {
            	out.close();
            }
        }

        // The wrapped entity writes into the counting stream, so progress is reported as the
        // wrapped entity produces its bytes.
        wrappedEntity.writeTo(new ProgressOutputStream(out));
    }

    protected void updateProgress(int count) {
        // With no listener the total is not kept at all. Writing 1024 bytes as two 512-byte chunks
        // reports (512, total) and then (1024, total), where total is getContentLength cast to int
        // and may be negative when the length is unknown.
        if(listener != null) {
            transferred += count;
            listener.onProgress(transferred, (int)getContentLength());
        }
    }

}
