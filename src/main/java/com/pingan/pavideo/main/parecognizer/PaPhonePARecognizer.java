/*
 * Collects audio into 1280-byte blocks and passes them to the speech SDK recognizer.
 * initPARecognizer starts SDK initialization, and the recognizer is only created in the init
 * callback, so the other methods return silently until isStart is set and mPARecognizer is
 * non-null. writeAudio fills slots of the shared buffer counted by indexFlag, and stopWriteAudio
 * flushes the partial remainder and resets the counter.
 */
package com.pingan.pavideo.main.parecognizer;

import android.content.Context;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.proxy.PARecognizer.IPARecognizer;

import pingan.speech.asr.PARecognizer;
import pingan.speech.asr.PARecognizerListener;
import pingan.speech.constant.PASpeechSDKError;
import pingan.speech.login.InitSDKListener;
import pingan.speech.login.LoginSDK;
import pingan.speech.util.PALogUtil;

public class PaPhonePARecognizer implements IPARecognizer {

    private final String TAG = "PaPhonePARecognizer";
    private PARecognizer mPARecognizer;
    private PARecognizerListener mPARecognizerListener;
    private boolean isStart;

    private final static int BUFFER_SIZE = 1280;
    private final static int INDEX_TIME = 4;
    /**
     * Starting at INDEX_TIME makes indexFlag % INDEX_TIME pick slot 0 for the first chunk.
     */
    private int indexFlag = INDEX_TIME;
    private byte[] buffer = new byte[BUFFER_SIZE];

    @Override
    public int initPARecognizer(final Context context, PARecognizerListener mPARecognizerListener) {
        PaPhoneLog.d(TAG, "initPARecognizer");
        // Registered before initialSDK so the result has a target; the recognizer is created even
        // when success is false.
        LoginSDK.setOnCallInitSDKStateListener(new InitSDKListener() {

            @Override
            public void onInitSDKState(boolean success, PASpeechSDKError error) {
                if (!success) {
                    PaPhoneLog.d(TAG, "initPARecognizer--arg0=" + success + ",arg1=" + error.getErrorCode());
                }

                //create recognizer
                mPARecognizer = PARecognizer.createRecognizer(context);
                mPARecognizer.setParams("eos=", "0");
            }
        });
        PALogUtil.setPrintLog(false);
        //initialize the speech SDK; the recognizer is created in the callback
        LoginSDK.initialSDK(context);

        this.mPARecognizerListener = mPARecognizerListener;
        isStart = true;
        return 0;
    }

    @Override
    public void prepareWriteAudio() {
        PaPhoneLog.d(TAG, "prepareWriteAudio");
        if (!isStart) {
            return;
        }

        if (mPARecognizer == null) {
            return;
        }

        mPARecognizer.prepareWriteAudio(mPARecognizerListener);
    }

    @Override
    public void writeAudio(byte[] buffer, int offset, int length) {
        if (!isStart) {
            return;
        }

        if (mPARecognizer == null) {
            return;
        }

        // collect four 320-byte chunks before handing the full buffer to the recognizer
        int flag = indexFlag % INDEX_TIME;
        // Example: indexFlag 4 to 7 gives flag 0 to 3, copying at offsets 0, 320, 640 and 960; at
        // flag 3 all 1280 bytes are sent.
        System.arraycopy(buffer, offset, this.buffer, flag * 320, length);
        if (flag == INDEX_TIME - 1) {
            mPARecognizer.writeAudio(this.buffer, 0, this.buffer.length);
        }

        indexFlag++;
    }

    @Override
    public void stopWriteAudio() {
        PaPhoneLog.d(TAG, "stopWriteAudio");
        if (!isStart) {
            return;
        }

        if (mPARecognizer == null) {
            return;
        }

        // After six chunks indexFlag is 10, so 10 % 4 = 2 and 640 bytes are sent; after a multiple
        // of four chunks it is 0 and nothing extra is written.
        int filled = (indexFlag % INDEX_TIME) * 320;
        if (filled > 0) {
            mPARecognizer.writeAudio(this.buffer, 0, filled);
        }
        // Lets the next session start writing at slot 0.
        indexFlag = INDEX_TIME;
        mPARecognizer.stopWriteAudio();
    }

    @Override
    public void destroy() {
        PaPhoneLog.d(TAG, "destroy");

        if (!isStart) {
            return;
        }

        if (mPARecognizer == null) {
            return;
        }

        mPARecognizer.destroy();
    }
}
