/*
 * Sends and receives platform Commands over one Channel. connect, send and disconnect queue their
 * work on a single writer thread, so they take effect in call order, and connect also starts a
 * reader thread that decodes incoming fragments. Each Request registers an AsyncSubject in pending
 * under its id before its write is queued. The reader, a failed write or a lost connection then
 * removes that entry once, to deliver a Response or an error.
 */
package com.zalrino.message.io.net;

import com.zalrino.message.io.Fragment;
import com.zalrino.message.io.codec.GzipCompressor;
import com.zalrino.message.io.codec.GzipDecompressor;
import com.zalrino.message.io.logger.Logger;
import com.zalrino.message.io.logger.LoggerFactory;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.io.codec.CommandDecoder;
import com.zalrino.messageplatform.io.codec.CommandEncoder;
import com.zalrino.messageplatform.io.codec.IOFormatException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * 消息平台客户端：one Channel to the platform, one command per fragment. Writes run in order on
 * one thread, reads on another; a Response goes to the Observable of the Request with its id,
 * every other command to the CommandListener.
 */
public class MessageClient {

	/**
	 * Fragment type of a command. Payloads above COMPRESS_THRESHOLD bytes travel gzipped.
	 */
	public static final int FRAGMENT_COMMAND = 1;
	private static final int COMPRESS_THRESHOLD = 1024;

	public interface CommandListener {
		void onCommand(Command command);
	}

	private final Logger log = LoggerFactory.getLogger(MessageClient.class);
	private final String host;
	private final int port;
	/**
	 * A fresh random id for each instance, filled into commands that carry no device id.
	 */
	private final String clientId = UUID.randomUUID().toString();
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private final Map<Integer, AsyncSubject<Response>> pending = new ConcurrentHashMap<Integer, AsyncSubject<Response>>();
	private final AtomicLong sequence = new AtomicLong();
	private volatile Channel channel;
	private volatile CommandListener commandListener;

	public MessageClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Sent as the device id of every command.
	 */
	public String getClientId() {
		return clientId;
	}

	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}

	/**
	 * Opens the connection on the writer thread, so commands sent meanwhile go out after it.
	 */
	public void connect() {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// If the socket can't be opened the failure is only logged and channel stays
					// null, so the sends queued after it fail with not connected.
					final Channel c = new Channel(new Socket(host, port));
					channel = c;
					Thread reader = new Thread(new Runnable() {
						@Override
						public void run() {
							readLoop(c);
						}
					}, "message-reader");
					// A daemon thread, so a read blocked on the socket does not keep the JVM
					// alive.
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					log.warn("connect failed: " + host + ":" + port, e);
				}
			}
		});
	}

	/**
	 * Sends at once, whether or not anyone subscribes. The Observable gives the Response of a
	 * Request; for other commands it completes empty.
	 */
	public Observable<Response> send(final Command command) {
		if (command.getId() == null) {
			command.setId(Command.nextLocalId());
		}
		if (command.getDeviceId() == null) {
			command.setDeviceId(clientId);
		}
		final AsyncSubject<Response> subject = AsyncSubject.create();
		// Registering before the write is queued means a Response that arrives quickly already
		// finds its subject.
		if (command instanceof Request) {
			pending.put(command.getId(), subject);
		} else {
			// An AsyncSubject completed without a value emits only the completion to its
			// subscribers.
			subject.onCompleted();
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (channel == null) {
						throw new IOException("not connected");
					}
					channel.write(toFragment(command, sequence.incrementAndGet()));
				} catch (IOException e) {
					log.warn("send failed: " + command, e);
					// remove returns null for non-requests and for requests already answered or
					// failed, so each subject is signalled at most once.
					if (pending.remove(command.getId()) != null) {
						subject.onError(e);
					}
				}
			}
		});
		return subject;
	}

	public void disconnect() {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				if (channel != null) {
					channel.close();
				}
			}
		});
		// shutdown still runs the queued close, but later connect or send calls are rejected by
		// the executor.
		writer.shutdown();
	}

	private void readLoop(Channel c) {
		try {
			Fragment fragment;
			while ((fragment = c.read()) != null) {
				Command command;
				try {
					command = toCommand(fragment);
				} catch (IOFormatException e) {
					log.warn("unreadable command dropped", e);
					// A bad payload costs only that fragment, and the loop keeps reading.
					continue;
				}
				// A Response whose id is not pending, and every other command, goes to the
				// listener if one is set.
				AsyncSubject<Response> subject = command instanceof Response ? pending.remove(command.getId()) : null;
				if (subject != null) {
					subject.onNext((Response) command);
					// AsyncSubject passes on its value only once it is completed.
					subject.onCompleted();
				} else if (commandListener != null) {
					commandListener.onCommand(command);
				}
			}
		} catch (IOException e) {
			log.warn("connection lost: " + c, e);
		} finally {
			c.close();
			IOException lost = new IOException("connection lost");
			// Runs after the end of the stream, an I/O error or an exception thrown by the
			// listener, and fails every request still pending with one shared exception. The null
			// check covers an id that a writer thread removed at the same moment.
			for (Integer id : pending.keySet()) {
				AsyncSubject<Response> waiting = pending.remove(id);
				if (waiting != null) {
					waiting.onError(lost);
				}
			}
		}
	}

	public static Fragment toFragment(Command command, long sequence) throws IOException {
		byte[] payload = CommandEncoder.encode(command);
		Fragment fragment = new Fragment().setType(FRAGMENT_COMMAND).setSequence(sequence).setTimestamp(System.currentTimeMillis());
		// The limit is strict: a 1024-byte payload goes plain and a 1025-byte one is gzipped, and
		// the compressed flag tells toCommand to inflate it.
		if (payload.length > COMPRESS_THRESHOLD) {
			payload = GzipCompressor.compress(payload);
			fragment.setCompressed(true);
		}
		return fragment.setPayload(payload);
	}

	public static Command toCommand(Fragment fragment) throws IOException {
		byte[] payload = fragment.isCompressed() ? GzipDecompressor.decompress(fragment.getPayload()) : fragment.getPayload();
		return new CommandDecoder(new ByteArrayInputStream(payload)).decode();
	}
}
