/*
 * Configures and drives the speech library's shared SpeechRecognizer instance.
 * initSpeechRecognizer sets it up and keeps a reference, and startSpeechRecognizer registers the
 * listener and begins buffer handling. addSpeechRecognizerBuffer forwards audio only while isStart
 * is true, and stopSpeechRecognizer ends handling and clears isStart. The other methods return -1
 * or do nothing when called before init.
 */
package com.pingan.pavideo.main.speechrecognizer;

import com.pingan.paai.recorder.ResultListener;
import com.pingan.paai.recorder.SpeechRecognizer;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.proxy.speechrecognizer.ISpeechRecognizer;
import com.pingan.pavideo.main.proxy.speechrecognizer.SpeechRecognizerManager;

public class PaPhoneSpeechRecognizer implements ISpeechRecognizer {
    private final String TAG = "PaPhoneSpeechRecognizer";
    private SpeechRecognizer speechRecognizer;
    private boolean isStart;

    @Override
    public int initSpeechRecognizer(String appId, String appScene, String appIdKey, boolean isProd) {
        // The key is written only as null or a mask, so its value stays out of the log.
        PaPhoneLog.i(TAG, "initSpeechRecognizer"
                + "-speechAppid=" + appId
                + ",,speechAppScene=" + appScene
                + ",,speechAppIdKey=" + (appIdKey == null ? "null" : "***")
                + ",,isProd=" + isProd);
        SpeechRecognizer.getInstance().init(GlobalVarHolder.mContext);
        SpeechRecognizer.getInstance().setAppId(appId);
        SpeechRecognizer.getInstance().setAppScene(appScene);
        SpeechRecognizer.getInstance().setLogEnable(false);
        SpeechRecognizer.getInstance().setAppIdKey(appIdKey);
        SpeechRecognizer.getInstance().setProd(isProd);
        SpeechRecognizer.getInstance().setSceneType(1);
        // The reference is stored only after configuration, so a non-null field elsewhere means
        // init has run.
        speechRecognizer = SpeechRecognizer.getInstance();
        return 0;
    }

    @Override
    public int startSpeechRecognizer(String userId, int type, ResultListener resultListener) {
        PaPhoneLog.d(TAG, "startSpeechRecognizer"
                + "-speechUserId=" + userId
                + ",,speechType=" + type
                + ",,resultListener=" + resultListener
                + ",,speechRecognizer=" + speechRecognizer);
        if (speechRecognizer == null) {
            return -1;
        }
        speechRecognizer.setLongSpeechListener(userId, type, resultListener);
        speechRecognizer.startHandleBuffer();

        isStart = true;
        return 0;
    }

    @Override
    public void addSpeechRecognizerBuffer(byte[] buffer) {
        if (!isStart) {
            return;
        }

        if (speechRecognizer == null) {
            return;
        }

        // The whole array is passed, so callers must size it to hold exactly the samples to send.
        speechRecognizer.addBuffer(buffer, buffer.length);
    }

    @Override
    public int stopSpeechRecognizer() {
        PaPhoneLog.d(TAG, "stopSpeechRecognizer");

        if (speechRecognizer == null) {
            return -1;
        }
        speechRecognizer.stopHandleBuffer();
        // Clearing isStart makes later addSpeechRecognizerBuffer calls drop their data until the
        // next start.
        isStart = false;
        return 0;
    }

    @Override
    public void setSampleBitrate(int rate) {
        PaPhoneLog.d(TAG, "setSampleBitrate" + "--" + rate);

        if (speechRecognizer == null) {
            return;
        }

        // Only 8000 and 16000 map to library rates; any other value makes no call to the
        // recognizer.
        if (rate == SpeechRecognizerManager.SAMPLE_RATE_8K) {
            speechRecognizer.setBufferSampleRate(SpeechRecognizer.SampleRate.SAMPLE_RATE_8K);
        } else if (rate == SpeechRecognizerManager.SAMPLE_RATE_16K) {
            speechRecognizer.setBufferSampleRate(SpeechRecognizer.SampleRate.SAMPLE_RATE_16K);
        }
    }
}
