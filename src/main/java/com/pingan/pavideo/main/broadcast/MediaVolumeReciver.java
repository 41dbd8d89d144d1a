/*
 * Listens for system volume-change broadcasts and checks the voice-call stream's current level as
 * a fraction of its maximum. When that ratio drops below GlobalVarHolder.volumeRange, it reports
 * status 3000 with the current level through LDEngineDemo.outputAVCallStatus. The output flag
 * limits this to one report per drop: it is cleared after reporting and set again only when the
 * ratio returns to or above the threshold.
 */
package com.pingan.pavideo.main.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.GlobalVarHolder;

/**
 * @desp 音量监听,当通话音量比例低于GlobalVarHolder.volumeRange时提示音量过低
 */
public class MediaVolumeReciver extends BroadcastReceiver {

    private static String TAG = "MediaVolueReciver";
    /**
     * Static and fetched lazily from the first Context received, so all receiver instances share
     * one AudioManager.
     */
    private static AudioManager mAudioManager;
    private boolean output = true;
    public double range;
    private double currentVolume;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            //系统音量改变时广播消息
            if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                return;
            }
            double current = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            double max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            // currentVolume starts at 0.0, so a first broadcast at volume 0 is also dropped here.
            if (currentVolume == current) {
                //重复回调的值不变，忽略
                return;
            }
            // Example: level 2 of a maximum of 7 gives about 0.29, which would be reported if
            // volumeRange were 0.3.
            double rate = (current / max);

            currentVolume = current;
            PaPhoneLog.d(TAG, "rate==" + rate + ",current=" + current + ",max=" + max);
            if (rate < GlobalVarHolder.volumeRange) {
                //音量过低只提示一次,直到音量恢复
                if (output) {
                    currentVolume = current;
                    LDEngineDemo.outputAVCallStatus(3000, current);
                    PaPhoneLog.d(TAG, "STREAM_MUSIC_VOLUME==" + current );
                    output = false;
                }
            } else {
                output = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            PaPhoneLog.e(TAG, "Exception :" + e);
        }
    }

}
