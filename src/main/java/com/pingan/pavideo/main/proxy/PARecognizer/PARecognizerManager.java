/*
 * Singleton front for an IPARecognizer implementation, which is installed with setPARecognizer and
 * receives every call. initPARecognizer returns -1 when the SDK is not alive or no implementation
 * is set, and -2 when CheckUtils.isPresent rejects the recognizer class name. The other methods
 * only skip the call when no implementation is set.
 */
package com.pingan.pavideo.main.proxy.PARecognizer;

import android.content.Context;

import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.CheckUtils;

import pingan.speech.asr.PARecognizerListener;

public class PARecognizerManager implements IPARecognizer {

    private static PARecognizerManager instance;

    IPARecognizer mPARecognizer;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static PARecognizerManager getInstance() {
        if (instance == null) {
            instance = new PARecognizerManager();
        }
        return instance;
    }

    public void setPARecognizer(IPARecognizer mPARecognizer) {
        this.mPARecognizer = mPARecognizer;
    }

    public IPARecognizer getPARecognizer() {
        return mPARecognizer;
    }

    @Override
    public int initPARecognizer(Context context, PARecognizerListener mPARecognizerListener) {
        if (!PAVideoSdkApiManager.isSDKAlive()) {
            return -1;
        }

        // Checked before the delegate, so -2 reports the library check apart from the -1 cases.
        if (!CheckUtils.isPresent("pingan.speech.asr.PARecognizer")) {
            return -2;
        }

        if (mPARecognizer == null) {
            return -1;
        }

        return mPARecognizer.initPARecognizer(context, mPARecognizerListener);
    }

    @Override
    public void prepareWriteAudio() {
        if (mPARecognizer == null) {
            return;
        }

        mPARecognizer.prepareWriteAudio();
    }

    @Override
    public void stopWriteAudio() {
        if (mPARecognizer == null) {
            return;
        }

        mPARecognizer.stopWriteAudio();
    }

    @Override
    public void destroy() {
        if (mPARecognizer == null) {
            return;
        }

        mPARecognizer.destroy();
    }

    @Override
    public void writeAudio(byte[] buffer, int offset, int length) {
        if (mPARecognizer == null) {
            return;
        }

        mPARecognizer.writeAudio(buffer, offset, length);
    }
}
