package com.pingan.pavideo.main.videorecoder.encoder;

/**
 * Each camera preview frame, NV21.
 */
public interface YUVDataCallBack {
	void yuvDataCallBack(byte[] nv21, int width, int height);
}
