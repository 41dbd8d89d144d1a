/*
 * Owns the MPEG-4 muxer for one recording and the encoders that register with it when they are
 * constructed. prepare, startRecording and stopRecording go to the video encoder first, then the
 * audio encoder. The video encoder feeds the muxer from its own thread through addTrack,
 * writeSampleData and stop, which share this object's lock.
 */
package com.pingan.pavideo.main.videorecoder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The recording's output: the video encoder's track goes to mOutputPath/FILE_NAME + extension
 * (MP4); the audio encoder writes its PCM beside it.
 */
public class MediaMuxerWrapper {

	public static String mOutputPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "PinganSDK"
			+ File.separator + "record";
	public static String FILE_NAME = "record";
	private final MediaMuxer mMuxer;
	private MediaEncoder mVideoEncoder;
	private MediaEncoder mAudioEncoder;
	private boolean mStarted;

	public MediaMuxerWrapper(String extension) throws IOException {
		new File(mOutputPath).mkdirs();
		mMuxer = new MediaMuxer(new File(mOutputPath, FILE_NAME + extension).getPath(),
				MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	void addEncoder(MediaEncoder encoder) {
		if (encoder instanceof MediaVideoEncoder) {
			// Any encoder that is not a video encoder takes the audio slot, and a second
			// registration of the same kind replaces the first.
			mVideoEncoder = encoder;
		} else {
			mAudioEncoder = encoder;
		}
	}

	public void prepare() throws IOException {
		if (mVideoEncoder != null) {
			mVideoEncoder.prepare();
		}
		if (mAudioEncoder != null) {
			mAudioEncoder.prepare();
		}
	}

	public void startRecording() {
		if (mVideoEncoder != null) {
			mVideoEncoder.startRecording();
		}
		if (mAudioEncoder != null) {
			mAudioEncoder.startRecording();
		}
	}

	public void stopRecording() {
		if (mVideoEncoder != null) {
			mVideoEncoder.stopRecording();
		}
		if (mAudioEncoder != null) {
			mAudioEncoder.stopRecording();
		}
	}

	/**
	 * The muxer starts with the (only) track it muxes.
	 */
	synchronized int addTrack(MediaFormat format) {
		int track = mMuxer.addTrack(format);
		// Starting right after the track is added means the muxer carries that one track;
		// writeSampleData drops samples until this point.
		mMuxer.start();
		mStarted = true;
		return track;
	}

	synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
		// Samples arriving before addTrack or after stop are dropped silently.
		if (mStarted) {
			mMuxer.writeSampleData(track, data, info);
		}
	}

	synchronized void stop() {
		if (mStarted) {
			mMuxer.stop();
			mStarted = false;
		}
		// Release runs even if the muxer never started, for example when no frame was ever
		// encoded.
		mMuxer.release();
	}
}
