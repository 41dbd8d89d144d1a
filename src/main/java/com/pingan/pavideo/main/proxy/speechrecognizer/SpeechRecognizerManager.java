/*
 * Singleton front for an ISpeechRecognizer implementation installed with setSpeechRecognizer.
 * Calls pass through only after guards: init and start need the SDK alive and a delegate, and init
 * also needs CheckUtils.isPresent to accept the recognizer class name, else it returns -2. Stop
 * and setSampleBitrate also need the auth flag from PAVideoSdkApiManager.
 * addSpeechRecognizerBuffer checks only the delegate. The last requested sample rate is kept in
 * bitrate for getBitrate.
 */
package com.pingan.pavideo.main.proxy.speechrecognizer;

import com.pingan.paai.recorder.ResultListener;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.CheckUtils;

/**
 * 语音识别管理
 */
public class SpeechRecognizerManager implements ISpeechRecognizer {

    private static final String TAG = "SpeechRecognizerManager";
    private static SpeechRecognizerManager instance;
    ISpeechRecognizer speechRecognizer;
    /**
     * Holds the last rate passed to setSampleBitrate, even if the delegate never received it;
     * 16000 until then.
     */
    private int bitrate = SAMPLE_RATE_16K;  // default 16000.

    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_8K = 8000;

    public static SpeechRecognizerManager getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizerManager();
        }
        return instance;
    }

    public void setSpeechRecognizer(ISpeechRecognizer speechRecognizer) {
        this.speechRecognizer = speechRecognizer;
    }

    public ISpeechRecognizer getSpeechRecognizer() {
        return speechRecognizer;
    }

    @Override
    public int initSpeechRecognizer(String appId, String appScene, String appIdKey, boolean isProd) {
        if (!PAVideoSdkApiManager.isSDKAlive()) {
            return -1;
        }

        PaPhoneLog.d(TAG, "initSpeechRecognizer" + "--" + "1");

        if (!CheckUtils.isPresent("com.pingan.paai.recorder.SpeechRecognizer")) {
            return -2;
        }

        PaPhoneLog.d(TAG, "initSpeechRecognizer" + "--" + "speechRecognizer=" + speechRecognizer);

        if (speechRecognizer == null) {
            return -1;
        }

        return speechRecognizer.initSpeechRecognizer(appId, appScene, appIdKey, isProd);

    }

    @Override
    public int startSpeechRecognizer(String userId, int type, ResultListener resultListener) {
        PaPhoneLog.d(TAG, "startSpeechRecognizer" + "--" + "startSpeechRecognizer=" + speechRecognizer);

        if (!PAVideoSdkApiManager.isSDKAlive()) {
            return -1;
        }

        if (speechRecognizer == null) {
            return -1;
        }
        return speechRecognizer.startSpeechRecognizer(userId, type, resultListener);

    }

    @Override
    public void addSpeechRecognizerBuffer(byte[] buffer) {
        // No SDK or auth check here, so buffers reach any installed delegate.
        if (speechRecognizer == null) {
            return;
        }
        speechRecognizer.addSpeechRecognizerBuffer(buffer);
    }

    @Override
    public int stopSpeechRecognizer() {
        if (!PAVideoSdkApiManager.isSDKAlive()) {
            return -1;
        }

        // Returns -1 when there is no delegate or the auth flag is false, in addition to the
        // SDK-dead case.
        if (speechRecognizer != null && PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).getAuthFlag())
            return speechRecognizer.stopSpeechRecognizer();
        return -1;
    }

    @Override
    public void setSampleBitrate(int rate) {
        // Stored before the guards so getBitrate reflects the request even when the SDK is not
        // alive, no delegate is set or the auth flag is false.
        bitrate = rate;

        if (!PAVideoSdkApiManager.isSDKAlive()) {
            return;
        }

        if (speechRecognizer != null && PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).getAuthFlag())
            speechRecognizer.setSampleBitrate(rate);
    }

    public int getBitrate() {
        return bitrate;
    }

}
