/*
 * Drives camera video recording to an MP4 file through a single shared manager that connects a
 * CameraGLView to a MediaMuxerWrapper fed by a video encoder and a MediaAudioEncoder.
 * initCameraView must be called before startRecording or the camera methods, which all dereference
 * the stored view. startRecording builds a fresh muxer and encoder pair and arms a countdown that
 * calls stopRecording. stopRecording tears the pair down and reports the outcome through the
 * static recorderCallback. Recording state lives in the static MediaCodecManager.isRecording flag,
 * and the output location lives in static fields of MediaMuxerWrapper.
 */
package com.pingan.pavideo.main.videorecoder.encoder;

import android.content.Context;
import android.media.AudioManager;

import com.pingan.pavideo.crash.utils.FileUtils;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.utils.CountDownTimer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MediaCodec2Manager {
    public static final int LOW_QUALITY_240P = 240;
    public static final int MEDIUM_QUALITY_480P = 480;
    public static final int HIGH_QUALITY_720P = 720;

    private final static String TAG = "MediaCodec2Manager";
    private static MediaCodec2Manager mediaCodec2Manager;
    /**
     * Shared by every caller of getDateTimeString; the pattern yields 14 digits, year through
     * seconds.
     */
    private final static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    private static boolean isStart = false;

    private MediaMuxerWrapper mMuxer;
    private MediaAudioEncoder mediaAudioEncoder;
    private CameraGLView mCameraView;

    public static boolean isSetOutPath = false;
    boolean isOpenLight = false;

    public static int isVideoUpload = 0;
    public static int isAudioUpload = 0;

    private static String remark = "";
    private CountDownTimer recordTimer;
    /**
     * Length handed to the auto-stop countdown; stopRecording puts it back to 180000, so a value
     * from setRecordMins lasts for one recording only.
     */
    public long mins = 180000;
    private AudioManager audioManager;

    /**
     * Hands each video encoder to the camera view once it is prepared, and detaches it on stop.
     * Audio encoders pass through both callbacks untouched.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            PaPhoneLog.d(TAG, "onPrepared:encoder=" + encoder);
            if (encoder instanceof MediaVideoEncoder) {
                mCameraView.setVideoEncoder((MediaVideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            PaPhoneLog.d(TAG, "onStopped:encoder=" + encoder);
            if (encoder instanceof MediaVideoEncoder) {
                mCameraView.setVideoEncoder(null);
            }
        }
    };

    private AudioDataCallBack audioDataCallBack;

    /**
     * The first call creates the instance and sets the static video BPP and audio SAMPLE_RATE,
     * before any encoder exists; later calls return the same instance.
     */
    public static MediaCodec2Manager getInstance() {
        if (mediaCodec2Manager == null) {
            mediaCodec2Manager = new MediaCodec2Manager();
            MediaVideoEncoder.BPP = 0.15f;
            MediaAudioEncoder.SAMPLE_RATE = 8000;
        }
        return mediaCodec2Manager;
    }


    public void initCameraView(CameraGLView mCameraView) {
        PaPhoneLog.d(TAG, "initCameraView");
        this.mCameraView = mCameraView;
    }


    public void startRecording(String fileName) {
        PaPhoneLog.d(TAG, "startRecording()");
        try {
            // A null or empty name only logs and returns, with no callback to the listener.
            if (null == fileName || "".equals(fileName)) {
                PaPhoneLog.d("fileName=null");
                return;
            }
            // A call made while already recording cancels the old countdown and finishes the old
            // muxer first, so two recordings never share the camera callback.
            if (null != recordTimer) {
                recordTimer.cancel();
                recordTimer = null;
            }
            if (mMuxer != null) {
                mCameraView.removePreviewCallback();
                mMuxer.stopRecording();
                mMuxer = null;
                MediaCodecManager.isRecording = false;
            }
            // Keeps the current output directory and swaps only the file name, which
            // getVideoFilePath later uses to locate the result.
            setOutPath(MediaMuxerWrapper.mOutputPath, fileName);
            mMuxer = new MediaMuxerWrapper(".mp4");
            // The video encoder is not kept in a field; the camera view receives it through the
            // listener's onPrepared.
            new MediaVideoEncoder(mMuxer, mMediaEncoderListener, mCameraView.getVideoWidth(), mCameraView
                    .getVideoHeight());
            mediaAudioEncoder = new MediaAudioEncoder(mMuxer, mMediaEncoderListener);
            // Attached before prepare so the audio encoder has the callback from its first buffer.
            if (audioDataCallBack != null) {
                mediaAudioEncoder.setAudioDataCallBack(audioDataCallBack);
            }

            mMuxer.prepare();
            mMuxer.startRecording();
            MediaCodecManager.isRecording = true;

            mCameraView.setPreviewCallback();

            // stops the recording automatically once the configured duration has elapsed
            recordTimer = new CountDownTimer(mins, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    MediaCodec2Manager.this.stopRecording();
                    PaPhoneLog.i(TAG, "countdown---");
                }
            };
            recordTimer.start();

        } catch (IOException e) {
            PaPhoneLog.e(TAG, "startRecording:IOException", e);
            MediaCodec2Manager.recorderCallback(4, "开始录制失败");

            // On failure the listener gets code 4, and the partly built muxer is stopped and
            // dropped so the next start begins clean.
            if (mMuxer != null) {
                mMuxer.stopRecording();
                mMuxer = null;
            }
        } catch (Exception e) {
            PaPhoneLog.e(TAG, "startRecording:Exception", e);
            MediaCodec2Manager.recorderCallback(4, "开始录制失败");

            if (mMuxer != null) {
                mMuxer.stopRecording();
                mMuxer = null;
            }
        }
    }

    /**
     * Returns 0 when nothing is recording and 2 otherwise, including when teardown throws, so the
     * return value does not report success; the outcome goes out through recorderCallback.
     */
    public int stopRecording() {
        try {
            PaPhoneLog.d(TAG, "stopRecording:mMuxer=" + mMuxer);
            if (!MediaCodecManager.isRecording) {
                PaPhoneLog.d(TAG, "stopRecording:isRecording=" + MediaCodecManager.isRecording);
                return 0;
            }
            if (mMuxer != null) {
                mCameraView.removePreviewCallback();
                mMuxer.stopRecording();
                mMuxer = null;
            }
            if (null != recordTimer) {
                recordTimer.cancel();
            }
            isSetOutPath = false;
            MediaCodecManager.isRecording = false;
            mins = 180000;
            // Runs only after the muxer has been stopped, so the file size it reads is the
            // finished one.
            checkRecordFiles();

        } catch (Exception e) {
            MediaCodec2Manager.recorderCallback(4, "视频生成失败");
            e.printStackTrace();
            PaPhoneLog.e(TAG, "stopRecording:Exception", e);
        }
        return 2;
    }

    private void checkRecordFiles() {
        // An empty or absent file sends code 4 with the failure text, which is also kept in
        // remark; any nonzero size sends code 3 and clears remark.
        long videoSize = FileUtils.getFileSize(new File(getVideoFilePath()));
        if (videoSize <= 0) {
            remark = "视频生成失败";
            MediaCodec2Manager.recorderCallback(4, "视频生成失败");
        } else {
            remark = "";

            MediaCodec2Manager.recorderCallback(3, "");
        }
    }

    public void cameraViewResume() {
        PaPhoneLog.d(TAG, "cameraViewResume:");
        mCameraView.onResume();
    }

    public void cameraViewPause() {
        PaPhoneLog.v(TAG, "cameraViewPause:");
        // Recording is stopped before the view pauses, so the encoder is never left attached to a
        // paused camera.
        stopRecording();
        mCameraView.onPause();
    }

    public void setVedioSize(int videoSize) {
        PaPhoneLog.d(TAG, "setVedioSize-videoSize=" + videoSize);
        // Writes a static field of CameraGLView, so the size is not tied to the view passed to
        // initCameraView.
        CameraGLView.videoSize = videoSize;
    }

    public void setOutPath(String outputPath, String fileName) {
        PaPhoneLog.d(TAG, "setOutPath-outputPath=" + outputPath + "-fileName=" + fileName);
        MediaCodecManager.isSetOutPath = true;
        MediaMuxerWrapper.mOutputPath = outputPath;
        MediaMuxerWrapper.FILE_NAME = fileName;
    }

    /**
     * With mOutputPath "/sdcard/rec" and FILE_NAME "a", this gives "/sdcard/rec/a". The two
     * getters below then yield "/sdcard/rec/a.mp4" and "/sdcard/rec/a-srca.pcm".
     */
    private String getOutPath() {
        String outpath = MediaMuxerWrapper.mOutputPath + File.separator + MediaMuxerWrapper.FILE_NAME;
        PaPhoneLog.d(TAG, "getOutPath-outpath=" + outpath);
        return outpath;
    }

    public String getVideoFilePath() {
        return getOutPath() + ".mp4";
    }

    public String getAudioFilePath() {
        return getOutPath() + "-srca.pcm";
    }

    public void switchCamera() {
        PaPhoneLog.d(TAG, "switchCamera--isRecording=" + MediaCodecManager.isRecording);
        // While recording, the request is dropped without any feedback to the caller.
        if (!MediaCodecManager.isRecording) {
            mCameraView.switchCamera();
        }
    }

    public boolean turnLight() {
        PaPhoneLog.d(TAG, "turnLight--isRecording=" + MediaCodecManager.isRecording);
        // The flag flips before the camera call and whatever that call returns, so it tracks
        // requests, not the actual light state.
        if (!isOpenLight) {
            isOpenLight = true;
            return mCameraView.turnLightON();
        } else {
            isOpenLight = false;
            return mCameraView.turnLightOFF();
        }
    }

    public void setYUVdataCallBack(YUVDataCallBack yuvDataCallBack) {
        PaPhoneLog.d(TAG, "manager-setYUVdataCallBack");
        mCameraView.setYUVDataCallBack(yuvDataCallBack);
    }

    public void setAudioDataCallBack(AudioDataCallBack audioDataCallBack) {
        PaPhoneLog.d(TAG, "manager-setAudioDataCallBack");
        this.audioDataCallBack = audioDataCallBack;
    }

    static RecorderCallback recorderCallback;

    public static void setRecorderCallback(RecorderCallback callBack) {
        PaPhoneLog.d(TAG, "setRecorderCallback-callBack=" + callBack);
        recorderCallback = callBack;
    }

    /**
     * Does nothing when no listener is registered. Types 7 and 8 skip the second log line but are
     * still delivered.
     */
    public static void recorderCallback(int type, Object data) {
        PaPhoneLog.d(TAG, "recorderCallback--code=" + type + ",obj==" + data);
        if (recorderCallback != null) {
            if (type != 7 && type != 8) {
                PaPhoneLog.d(TAG, "recorderCallback-" + type + "-obj" + data);
            }
            recorderCallback.recorderCallback(type, data);
        }
    }

    public void setRecordMins(long mins) {
        PaPhoneLog.d(TAG, "setRecordMins-" + mins);
        this.mins = mins;
    }

    private static final String getDateTimeString() {
        final GregorianCalendar now = new GregorianCalendar();

        return mDateTimeFormat.format(now.getTime());
    }

    public void setMicrophoneMute(Context context, boolean mute) {
        // The AudioManager is fetched from the first context passed in and reused for all later
        // calls.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.setMicrophoneMute(mute);
    }
}
