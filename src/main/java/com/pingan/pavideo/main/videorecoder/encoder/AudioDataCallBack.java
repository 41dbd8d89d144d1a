package com.pingan.pavideo.main.videorecoder.encoder;

/**
 * Each block of recorded PCM (16 bit, mono).
 */
public interface AudioDataCallBack {
	void audioDataCallBack(byte[] pcm, int length);
}
