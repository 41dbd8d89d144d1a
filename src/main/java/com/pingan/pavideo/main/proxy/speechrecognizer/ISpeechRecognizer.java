package com.pingan.pavideo.main.proxy.speechrecognizer;

import com.pingan.paai.recorder.ResultListener;

/**
 * 语音识别
 */
public interface ISpeechRecognizer {
    /**
     * Must run before startSpeechRecognizer; returns 0 on success.
     */
    int initSpeechRecognizer(String appId, String appScene, String appIdKey, boolean isProd);

    /**
     * @return 0 if success, otherwise failed.
     */
    int startSpeechRecognizer(String userId, int type, ResultListener resultListener);

    /**
     * add buffer to speech recognizer
     */
    void addSpeechRecognizerBuffer(byte[] buffer);

    /**
     * stop speech recognizer
     */
    int stopSpeechRecognizer();

    /**
     * set speech recognizer sample rate.
     */
    void setSampleBitrate(int rate);
}
