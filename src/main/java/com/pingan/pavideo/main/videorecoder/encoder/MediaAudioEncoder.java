/*
 * Captures microphone audio at 16 kHz, 16-bit mono. It writes raw PCM to FILE_NAME-srca.pcm in the
 * muxer's output directory and passes each read block to the AudioDataCallBack. It never feeds the
 * MP4 muxer; the base-class loop calls step() on its own thread until stopped, then calls
 * release().
 */
package com.pingan.pavideo.main.videorecoder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM into FILE_NAME-srca.pcm beside the video, and hands
 * each block to the AudioDataCallBack.
 */
public class MediaAudioEncoder extends MediaEncoder {

	public static int SAMPLE_RATE = 16000;
	private AudioRecord mAudioRecord;
	private FileOutputStream mOutput;
	private byte[] mBuffer;
	private AudioDataCallBack mAudioDataCallBack;

	public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
		super(muxer, listener);
	}

	public void setAudioDataCallBack(AudioDataCallBack audioDataCallBack) {
		mAudioDataCallBack = audioDataCallBack;
	}

	@Override
	void prepare() throws IOException {
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// At least 1024 bytes even when getMinBufferSize returns a negative error code; the
		// recorder's internal buffer is twice this read block.
		mBuffer = new byte[Math.max(size, 1024)];
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mBuffer.length * 2);
		mOutput = new FileOutputStream(new File(MediaMuxerWrapper.mOutputPath, MediaMuxerWrapper.FILE_NAME + "-srca.pcm"));
		if (mListener != null) {
			mListener.onPrepared(this);
		}
	}

	@Override
	void startRecording() {
		mAudioRecord.startRecording();
		super.startRecording();
	}

	@Override
	protected void step() throws IOException {
		int n = mAudioRecord.read(mBuffer, 0, mBuffer.length);
		if (n > 0) {
			mOutput.write(mBuffer, 0, n);
			if (mAudioDataCallBack != null) {
				// The same buffer is refilled by the next read, so the callback must copy any
				// bytes it keeps past its return.
				mAudioDataCallBack.audioDataCallBack(mBuffer, n);
			}
		} else {
			// A read of zero or an error code waits 10 ms instead of spinning, and an interrupt
			// ends the capture loop.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				mIsCapturing = false;
			}
		}
	}

	@Override
	protected void release() {
		mAudioRecord.stop();
		mAudioRecord.release();
		try {
			mOutput.close();
		} catch (IOException e) {
			// closed
		}
	}
}
