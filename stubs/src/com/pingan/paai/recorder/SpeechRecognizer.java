// Stand-in for the long-speech recognizer SDK (not served; it needs its server and licence).
package com.pingan.paai.recorder;

import android.content.Context;

/**
 * Stand-in for the long-speech recognizer SDK (not served; it needs its server and licence). It
 * keeps its settings and takes audio buffers, and recognizes nothing: stopping reports error -1
 * to the listener.
 */
public class SpeechRecognizer {

    public enum SampleRate {
        SAMPLE_RATE_8K, SAMPLE_RATE_16K
    }

    private static final SpeechRecognizer INSTANCE = new SpeechRecognizer();
    private ResultListener listener;
    private boolean handling;
    private long bytes;
    public String appId;
    public String appScene;
    public String appIdKey;
    public boolean prod;
    public int sceneType;
    public SampleRate sampleRate = SampleRate.SAMPLE_RATE_16K;

    public static SpeechRecognizer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppScene(String appScene) {
        this.appScene = appScene;
    }

    public void setLogEnable(boolean enable) {
    }

    public void setAppIdKey(String appIdKey) {
        this.appIdKey = appIdKey;
    }

    public void setProd(boolean prod) {
        this.prod = prod;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setLongSpeechListener(String userId, int type, ResultListener listener) {
        this.listener = listener;
    }

    public void startHandleBuffer() {
        handling = true;
        bytes = 0;
    }

    public void addBuffer(byte[] buffer, int length) {
        if (handling) {
            bytes += length;
        }
    }

    public void stopHandleBuffer() {
        handling = false;
        if (listener != null) {
            listener.onError(-1, "no recognizer in the stand-in (" + bytes + " bytes taken)");
        }
    }

    public void setBufferSampleRate(SampleRate rate) {
        sampleRate = rate;
    }
}
