package com.pingan.paai.recorder;

/**
 * Stand-in for the long-speech recognizer SDK's result listener (not served).
 */
public interface ResultListener {
    void onResult(String result);

    void onError(int code, String message);
}
