/*
 * Frames one socket's traffic as fragments: write encodes and flushes a fragment under the
 * instance lock, while read pulls bytes into a growable ring buffer until the decoder can return a
 * whole fragment. The buffer and the chunk array are touched only by read, so read expects a
 * single reading thread.
 */
package com.zalrino.message.io.net;

import com.zalrino.message.io.Fragment;
import com.zalrino.message.io.codec.FragmentEncoder;
import com.zalrino.message.io.codec.RingFragmentDecoder;
import com.zalrino.message.io.ringbuffer.CycleChunkBuffer;
import com.zalrino.message.io.ringresize.CycleBufferResizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 通道：一条TCP连接，按片收发。Incoming bytes gather in a ring buffer that doubles when a
 * fragment does not fit.
 */
public class Channel {

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private CycleChunkBuffer buffer = new CycleChunkBuffer(ByteBuffer.allocate(8192));
	private final byte[] chunk = new byte[4096];

	public Channel(Socket socket) throws IOException {
		this.socket = socket;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
	}

	public synchronized void write(Fragment fragment) throws IOException {
		out.write(FragmentEncoder.encode(fragment));
		out.flush();
	}

	/**
	 * Blocks until a whole fragment has arrived. Returns null at the end of the stream.
	 */
	public Fragment read() throws IOException {
		while (true) {
			Fragment fragment = RingFragmentDecoder.decode(buffer);
			if (fragment != null) {
				return fragment;
			}
			// A full buffer that still yields no fragment holds part of one larger than its
			// capacity, so it doubles, for example from 8192 to 16384 bytes.
			if (buffer.getRemaining() == 0) {
				buffer = CycleBufferResizer.resize(buffer, buffer.getCapacity() * 2);
			}
			// Reads no more than the buffer can take: with 300 bytes free it asks for at most 300,
			// even though chunk holds 4096.
			int n = in.read(chunk, 0, Math.min(chunk.length, buffer.getRemaining()));
			if (n < 0) {
				return null;
			}
			buffer.writeBytes(chunk, 0, n);
		}
	}

	public boolean isOpen() {
		return !socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public String toString() {
		return String.valueOf(socket.getRemoteSocketAddress());
	}
}
