package com.pingan.pavideo.main.proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingan.paai.recorder.ResultListener;
import com.pingan.paphone.GlobalConstants;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.parecognizer.PaPhonePARecognizer;
import com.pingan.pavideo.main.proxy.PARecognizer.PARecognizerManager;
import com.pingan.pavideo.main.proxy.speechrecognizer.SpeechRecognizerManager;
import com.pingan.pavideo.main.speechrecognizer.PaPhoneSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pingan.speech.asr.PARecognizerListener;
import stubs.server.VideoSdkStandInServer;

/**
 * Audio handed to the two speech recognizers through their proxies: refused before the SDK
 * runs, then taken, and the recognizers' answer (a refusal without a licence) reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeechRecognizerProxyTest {

    @Test
    public void audioReachesTheRecognizersThroughTheProxies() throws Exception {
        VideoSdkStandInServer server = VideoSdkStandInServer.start(0, 0);
        System.setProperty("pakh.video.ws", server.wsUrl());
        GlobalConstants.useServer(server.httpBase());
        PAVideoSdkApiManager sdk = PAVideoSdkApiManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> errors = new ArrayList<>();
        try {
            SpeechRecognizerManager speech = SpeechRecognizerManager.getInstance();
            speech.setSpeechRecognizer(new PaPhoneSpeechRecognizer());
            assertEquals(-1, speech.initSpeechRecognizer("app1", "scene1", "key1", false));

            sdk.init("app1", "user1", null);
            long end = System.currentTimeMillis() + 15000;
            while (!PAVideoSdkApiManager.getAuthFlag() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(0, speech.initSpeechRecognizer("app1", "scene1", "key1", false));
            speech.addSpeechRecognizerBuffer(new byte[100]);       // not started: dropped
            assertEquals(0, speech.startSpeechRecognizer("user1", 1, new ResultListener() {
                public void onResult(String result) {
                }

                public void onError(int code, String message) {
                    errors.add(message);
                }
            }));
            speech.addSpeechRecognizerBuffer(new byte[640]);
            assertEquals(0, speech.stopSpeechRecognizer());
            assertEquals(1, errors.size());

            PARecognizerManager stream = PARecognizerManager.getInstance();
            stream.setPARecognizer(new PaPhonePARecognizer());
            assertEquals(0, stream.initPARecognizer(RuntimeEnvironment.getApplication(), new PARecognizerListener() {
                public void onResult(String result, boolean isLast) {
                }

                public void onError(int code, String message) {
                    errors.add(message);
                }
            }));
            stream.prepareWriteAudio();
            for (int i = 0; i < 7; i++) {
                stream.writeAudio(new byte[320], 0, 320);
            }
            stream.stopWriteAudio();
            assertEquals(2, errors.size());
        } finally {
            sdk.release();
            server.stop();
        }
    }
}
