package com.pingan.pavideo.main.proxy.PARecognizer;

import android.content.Context;

import pingan.speech.asr.PARecognizerListener;

/**
 * Lifecycle: init, then prepareWriteAudio, repeated writeAudio, stopWriteAudio, and finally
 * destroy.
 */
public interface IPARecognizer {
    /**
     * @return 0 if success, otherwise failed.
     */
    int initPARecognizer(Context context, PARecognizerListener mPARecognizerListener);

    /**
     * start speech recognizer
     */
    void prepareWriteAudio();

    /**
     * add buffer to speech recognizer
     */
    void writeAudio(byte[] buffer, int offset, int length);

    /**
     * stop speech recognizer
     */
    void stopWriteAudio();

    /**
     * destroy speech recognizer
     */
    void destroy();
}
