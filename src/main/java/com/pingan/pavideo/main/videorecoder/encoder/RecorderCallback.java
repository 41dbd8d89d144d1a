package com.pingan.pavideo.main.videorecoder.encoder;

/**
 * Recording and upload events for the host: the code and its text or value.
 */
public interface RecorderCallback {
	void recorderCallback(int code, Object obj);
}
