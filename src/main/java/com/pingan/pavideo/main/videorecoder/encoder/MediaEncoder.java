package com.pingan.pavideo.main.videorecoder.encoder;

import com.pingan.pavideo.crash.utils.PaPhoneLog;

import java.io.IOException;

/**
 * One source of a recording on a thread of its own: prepared by the muxer wrapper, it repeats
 * step() while capturing, then releases and tells the listener.
 */
public abstract class MediaEncoder implements Runnable {

	public interface MediaEncoderListener {
		void onPrepared(MediaEncoder encoder);

		void onStopped(MediaEncoder encoder);
	}

	protected final MediaMuxerWrapper mMuxer;
	protected final MediaEncoderListener mListener;
	protected volatile boolean mIsCapturing;

	public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
		mMuxer = muxer;
		mListener = listener;
		muxer.addEncoder(this);
	}

	/** Opens the source and the output. */
	abstract void prepare() throws IOException;

	/** One unit of work while capturing. */
	protected abstract void step() throws IOException;

	/** Flushes and closes the output. */
	protected abstract void release();

	void startRecording() {
		mIsCapturing = true;
		new Thread(this, getClass().getSimpleName()).start();
	}

	void stopRecording() {
		mIsCapturing = false;
	}

	@Override
	public void run() {
		try {
			while (mIsCapturing) {
				step();
			}
		} catch (Exception e) {
			PaPhoneLog.e("MediaEncoder", "run", e);
		} finally {
			release();
			if (mListener != null) {
				mListener.onStopped(this);
			}
		}
	}
}
