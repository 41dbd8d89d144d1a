/*
 * Turns queued NV21 preview frames into an H.264 stream on the encoder thread and hands the output
 * to the muxer's single track. frameAvailable fills a three-frame queue. Each step takes one frame
 * if one arrives within 10 ms, feeds it to MediaCodec and drains whatever output is ready. release
 * queues end-of-stream, drains, and stops both the codec and the muxer.
 */
package com.pingan.pavideo.main.videorecoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the camera's NV21 preview frames to H.264 and writes them to the muxer's video track.
 * The bit rate is BPP bits per pixel per frame.
 */
public class MediaVideoEncoder extends MediaEncoder {

	public static float BPP = 0.25f;
	private static final int FRAME_RATE = 15;
	private static final long TIMEOUT_US = 10000;
	private final int mWidth;
	private final int mHeight;
	private final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<byte[]>(3);
	private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
	private MediaCodec mCodec;
	private int mTrack = -1;
	private long mStartNanos;
	private boolean mEnding;

	public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
		super(muxer, listener);
		mWidth = width;
		mHeight = height;
	}

	@Override
	void prepare() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		// For example, 640x480 at 15 fps and 0.25 bpp gives 0.25*15*307200 = 1,152,000 bits per
		// second.
		format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		mCodec = MediaCodec.createEncoderByType("video/avc");
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mCodec.start();
		mStartNanos = System.nanoTime();
		if (mListener != null) {
			mListener.onPrepared(this);
		}
	}

	/**
	 * Takes a preview frame; frames that come while the encoder is busy are dropped.
	 */
	public void frameAvailable(byte[] nv21) {
		if (mIsCapturing) {
			// offer returns false instead of blocking when three frames already wait, so the
			// camera thread is never held up.
			mFrames.offer(nv21);
		}
	}

	@Override
	protected void step() throws IOException {
		byte[] frame;
		try {
			frame = mFrames.poll(TIMEOUT_US, TimeUnit.MICROSECONDS);
		} catch (InterruptedException e) {
			mIsCapturing = false;
			return;
		}
		if (frame != null) {
			queue(frame, 0);
		}
		drain();
	}

	private void queue(byte[] nv21, int flags) {
		int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
		if (index < 0) {
			return;
		}
		ByteBuffer input = mCodec.getInputBuffers()[index];
		input.clear();
		int length = 0;
		if (nv21 != null) {
			// NV21 carries V before U; the encoder takes U before V
			int ySize = mWidth * mHeight;
			// The chroma pairs start right after the Y plane, at byte 307200 for 640x480, and the
			// frame array is changed in place.
			for (int i = ySize; i + 1 < nv21.length; i += 2) {
				byte v = nv21[i];
				nv21[i] = nv21[i + 1];
				nv21[i + 1] = v;
			}
			// A frame larger than the codec's input buffer is cut to its capacity.
			length = Math.min(nv21.length, input.capacity());
			input.put(nv21, 0, length);
		}
		// Timestamps are microseconds since prepare(); the end-of-stream call queues an empty
		// buffer carrying the flag.
		mCodec.queueInputBuffer(index, 0, length, (System.nanoTime() - mStartNanos) / 1000, flags);
	}

	private void drain() {
		while (true) {
			// While capturing, the drain returns at once when no output is ready; once ending, it
			// waits up to 10 ms per poll so the final buffers are collected.
			int index = mCodec.dequeueOutputBuffer(mInfo, mEnding ? TIMEOUT_US : 0);
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// This event comes before any encoded data, and adding the track also starts the
				// muxer.
				mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
			} else if (index >= 0) {
				ByteBuffer output = mCodec.getOutputBuffers()[index];
				// Codec-config buffers are skipped because the track's format already carries
				// them, and nothing is written before the track exists.
				if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0 && mTrack >= 0) {
					output.position(mInfo.offset);
					output.limit(mInfo.offset + mInfo.size);
					mMuxer.writeSampleData(mTrack, output, mInfo);
				}
				mCodec.releaseOutputBuffer(index, false);
				if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			} else {
				// Any other negative index, such as try-again-later, ends this drain pass.
				return;
			}
		}
	}

	@Override
	protected void release() {
		try {
			queue(null, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			mEnding = true;
			drain();
			mCodec.stop();
		} finally {
			mCodec.release();
			// The finally block stops and releases the muxer even when the codec steps above
			// throw.
			mMuxer.stop();
		}
	}
}
