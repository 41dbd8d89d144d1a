/*
 * Camera helpers for a video call: they find front and back camera indices, pick supported picture
 * and preview sizes near a target width, and capture still photos. takePicture works on the live
 * camera held by VideoCaptureAndroid. It sizes the shot through calculateCameraParams into the
 * shared approximat fields, then autofocuses, shoots, restarts the preview and passes the decoded
 * bitmap to LDEngineDemo. doTakePhoto instead has the native engine switch capture resolution and
 * reads an NV21 frame from it. It forwards the bitmap to the status output, the WebSocket handler
 * and, optionally, a file message, then restores the earlier resolution. The static flags
 * enableClick and photoFlag keep each path to one capture at a time.
 */
package com.pingan.pavideo.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.im.PaPhoneWebSocketHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.webrtc.videoengine.VideoCaptureAndroid;

public class CameraUtils {
    private static String TAG = "CameraUtils";

    /**
     * Screen size in pixels, filled by initResolutionParams from the default display.
     */
    private static int widthPixels = 0;
    private static int heightPixels = 0;
    /**
     * Results of the size searches. takePicture passes approximatWidth/Height to setPictureSize,
     * so these values persist between shots until a new calculation replaces them.
     */
    private static int maxSizeWidth = 0;
    private static int maxSizeHeight = 0;
    private static int approximatWidth = 0;
    private static int approximatHeight = 0;
    private static int l640Width = 0;
    private static int l640Height = 0;
    private static int l2000Width = 0;
    private static int l2000Height = 0;

    public static final int LEVEL_640 = 0;
    public static final int LEVEL_2000 = 1;
    public static final int LEVEL_PROXIMAT = 2;
    public static final int LEVEL_MAX = 3;

    /**
     * Absolute x-axis accelerometer reading, written from the sensor callback that getOrientation
     * registers.
     */
    private static float orientation = 0.0f;

    /**
     * The ToneGenerator is built on the first shutter event only and is then reused for every
     * later one.
     */
    private static Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            PaPhoneLog.i(TAG, "shutterCallback");
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC,
                        ToneGenerator.MAX_VOLUME);
            }
            tone.startTone(28);
        }
    };
    private static ToneGenerator tone;
    /**
     * Cleared when takePicture starts a capture and set again only on its callback paths, so a
     * second call made before the photo finishes returns early.
     */
    public static boolean enableClick = true;
    /**
     * Camera index and width that the approximat size was last computed for. The starting values
     * -1 and 0 force a computation on the first takePicture.
     */
    private static int currentWidth = 0;
    private static int currentCameraIndex = -1;
    /**
     * photoFlag marks a doTakePhoto capture in progress; every place that clears it also sets
     * photoThread back to null.
     */
    public static Thread photoThread = null;
    public static Boolean photoFlag = false;

    /**
     * 检查是否有对应方向的摄像头
     * @param dictate
     * FACING_BACK 0 后置摄像头
     * FACING_FRONT 1 前置摄像头
     * @return
     */
    private static boolean checkCameraFacing( final int dictate ) {
        // Camera.getNumberOfCameras and getCameraInfo need API level 9, so older devices report no
        // camera of either facing.
        boolean isSdkM = ( getSdkVersion() >= 9 );
        if ( !isSdkM ) return false;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Stops at the first camera whose facing equals dictate; returns false when none matches
        // or the camera count is zero.
        for ( int i = 0 ; i < cameraCount ; i++ ) {
            Camera.getCameraInfo( i, cameraInfo );
            if ( dictate == cameraInfo.facing ) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBackFacingCamera() {
        final int CAMERA_FACING_BACK = 0;
        return checkCameraFacing( CAMERA_FACING_BACK );
    }

    public static boolean hasFrontFacingCamera() {
        final int CAMERA_FACING_FRONT = 1;
        return checkCameraFacing( CAMERA_FACING_FRONT );
    }


    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int FindFrontCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        cameraCount = Camera.getNumberOfCameras();
        // Returns the lowest index with front facing, or -1 when there is none; FindBackCamera
        // does the same for back facing.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                return camIdx;
            }
        }
        return -1;
    }

    public static int FindBackCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                return camIdx;
            }
        }
        return -1;
    }

    private static String save(byte[] data) {
        Log.e(TAG, "save--data=" + data);
        // The file name is the current epoch milliseconds, so two saves in the same millisecond
        // share one file.
        String path = "/sdcard/" + System.currentTimeMillis() + ".jpg";
        Log.e(TAG, "save--path=" + path);
        try {

            // Writes only when external storage is mounted; otherwise nothing is written, yet the
            // path is still returned. Any exception returns null instead.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.e(TAG, "save--Environment in");
                String storage = Environment.getExternalStorageDirectory()
                        .toString();
                StatFs fs = new StatFs(storage);
                long available = fs.getAvailableBlocks() * fs.getBlockSize();
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "save--Exception");
            ex.printStackTrace();
            return null;
        }
        Log.e(TAG, "save-end-path=" + path);
        return path;
    }

    private static void getOrientation() {

        // GlobalVarHolder.mContext must be set before this call.
        SensorManager sensorManager = (SensorManager) GlobalVarHolder.mContext
                .getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(new SensorEventListener() {

                                           @Override
                                           public void onSensorChanged(SensorEvent event) {
                                               if (Sensor.TYPE_ACCELEROMETER != event.sensor
                                                       .getType()) {
                                                   return;
                                               }
                                               // Keeps only the magnitude of values[0], the x axis,
                                               // so tilting either way gives the same number.
                                               orientation = Math
                                                       .abs(event.values[0]);
                                               Log.e(TAG, "orientation="
                                                       + orientation);

                                           }

                                           @Override
                                           public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                           }

                                       },
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * The currentWidth parameter is the requested picture width; it shadows the static field of
     * the same name, which stores the last width used.
     */
    public static void takePicture(final int currentWidth) {
        Log.e(TAG, "takePicture Thread : " + Thread.currentThread().getName());

        // Proceeds only while the call state reported by PAVideoSdkApiManager is 2; any other
        // state returns without a capture.
        if (PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).getCallState() != 2) {

            return;
        }
        if (!enableClick) {
            PaPhoneLog.d(TAG, "重复点击,中断操作。");
            return;
        }
        if (VideoCaptureAndroid.cameraCurrent != null) {


            enableClick = false;
            // The picture size is recomputed only when the active camera index or the requested
            // width has changed since the last shot; otherwise the stored approximat size is
            // reused.
            if ((CameraUtils.currentCameraIndex != PAVideoSdkApiManager
                    .getCameraIndex())
                    || (CameraUtils.currentWidth != currentWidth)) {
                CameraUtils.currentCameraIndex = PAVideoSdkApiManager
                        .getCameraIndex();

                CameraUtils.currentWidth = currentWidth;
                // The 4:3 search leaves approximatWidth/Height as they were if it picks no size.
                CameraUtils.calculateCameraParams(VideoCaptureAndroid.cameraCurrent, currentWidth);

            }

            // Shooting waits for the focus callback, so the size is applied and the picture taken
            // only after focusing ends, whether success is true or not.
            VideoCaptureAndroid.cameraCurrent
                    .autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, final Camera camera) {
                            try {
                                Log.e(TAG, "takePicture onAutoFocus Thread : " + Thread.currentThread().getName());

                                Log.e(TAG, "onAutoFocus--success=" + success);
                                Camera.Parameters parameters = camera
                                        .getParameters();
                                if (parameters != null) {

                                    try {

                                        // setParameters throws when the size is not one the camera
                                        // supports; the catch below turns that into re-enabling
                                        // clicks.
                                        parameters.setPictureSize(approximatWidth, approximatHeight);
                                        PaPhoneLog.d(TAG, "takePicture--autofocus--" + approximatWidth + ",," + approximatHeight);
                                        camera.setParameters(parameters);
                                        // Only the JPEG callback is given; there is no shutter or
                                        // raw callback.
                                        camera.takePicture(null,
                                                null,
                                                new Camera.PictureCallback() {

                                                    @Override
                                                    public void onPictureTaken(
                                                            final byte[] data,

                                                            final Camera camera) {
                                                        Log.e(TAG, "takePicture onPictureTaken Thread : " + Thread.currentThread().getName());

                                                        // The bitmap decode and the preview restart run on a
                                                        // new thread, not on the thread that delivers the
                                                        // camera callback.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // The preview stops after takePicture, so it is
                                                                    // restarted here before the next capture.
                                                                    // enableClick is restored on both success and
                                                                    // failure.
                                                                    camera.cancelAutoFocus();
                                                                    camera.startPreview();

                                                                    LDEngineDemo.outputAVCallStatus(25,
                                                                            BitmapUtils
                                                                                    .decodeToBitmap(data));
                                                                    enableClick = true;
                                                                } catch (Exception ex) {
                                                                    enableClick = true;
                                                                    PaPhoneLog.e(TAG, "takePicture--onPictureTaken-Exception", ex);

                                                                    ex.printStackTrace();
                                                                }

                                                            }
                                                        }).start();

                                                    }
                                                });
                                    } catch (Exception e) {
                                        enableClick = true;
                                        PaPhoneLog.e(TAG, "takePicture--autofocus-Exception", e);

                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e1) {
                                enableClick = true;
                                e1.printStackTrace();
                            }
                        }
                    });

        } else {
            PaPhoneLog.e(TAG, "takePicture camera=null  ");
        }
    }


    /**
     * Resets every result field to 0, so a later search starts fresh and a field left at 0 means
     * no size was taken for it.
     */
    private static void initResolutionParams(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        //创建空的DisplayMetrics对象，获取屏幕数据
        DisplayMetrics outMetrics = new DisplayMetrics();
        // 给DisplayMetrics设置屏幕数据
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        widthPixels = outMetrics.widthPixels;    //获取到的水平宽度
        heightPixels = outMetrics.heightPixels;  //获取到的竖直高度
        maxSizeWidth = 0;    //摄像头最大支持分辨率
        maxSizeHeight = 0;
        approximatWidth = 0;  //宽度最接近屏幕宽度的摄像头分辨率
        approximatHeight = 0;
        l640Width = 0;  //宽度最接近640的分辨率
        l640Height = 0;
        l2000Width = 0;  //宽度最接近2000的分辨率
        l2000Height = 0;
    }


    /**
     * Scans the supported picture sizes once and records four picks: the widest, the width nearest
     * the screen width, the width nearest 640 and the width nearest 2000. Example with widths
     * 4000, 1920 and 640 on a 1080 screen: the max is 4000, nearest-screen ends at 640 (gap 440
     * beats 840), nearest-640 is 640 and nearest-2000 is 1920.
     */
    private static void calculateCameraParams(Context context, Camera mcamera) {

        if (mcamera == null) {
            return;
        }
        initResolutionParams(context);
        List<Camera.Size> spsize = mcamera.getParameters().getSupportedPictureSizes();
        // Each gap is seeded from the first listed size, so that size passes its own test and
        // every pick gets set. An empty list throws IndexOutOfBoundsException here.
        int gap = Math.abs((spsize.get(0).width - widthPixels));//保存与屏幕最接近的分辨率方式
        int gap_640 = Math.abs(spsize.get(0).width - 640);
        int gap_2000 = Math.abs(spsize.get(0).width - 2000);
        //通过getSupportedPictureSizes获得所支持的分辨率（宽、高）
        //并通过宽获得最接近当前屏幕宽度的分辨率
        for (int i = 0, number = spsize.size(); i < number; i++) {
            Log.e(TAG, "w: " + spsize.get(i).width + "   h:" + spsize.get(i).height);
            // Strict > keeps the first of several equally wide sizes, while the >= and <= tests
            // below let a later size win a tie.
            if (spsize.get(i).width > maxSizeWidth) {
                maxSizeWidth = spsize.get(i).width;
                maxSizeHeight = spsize.get(i).height;
            }
            if (gap >= Math.abs(spsize.get(i).width - widthPixels)) {
                gap = Math.abs(spsize.get(i).width - widthPixels);
                approximatWidth = spsize.get(i).width;
                approximatHeight = spsize.get(i).height;
            }
            if (Math.abs(spsize.get(i).width - 640) <= gap_640) {
                gap_640 = Math.abs(spsize.get(i).width - 640);
                l640Width = spsize.get(i).width;
                l640Height = spsize.get(i).height;
            }

            if (Math.abs(spsize.get(i).width - 2000) <= gap_2000) {
                gap_2000 = Math.abs(spsize.get(i).width - 2000);
                l2000Width = spsize.get(i).width;
                l2000Height = spsize.get(i).height;
            }
        }

        PaPhoneLog.i("tagparams", "widthPixels:" + widthPixels + "   heightPixels: " + heightPixels);
        PaPhoneLog.i("tagparams", "maxSizeWidth:" + maxSizeWidth + "   maxSizeHeight: " + maxSizeHeight);
        PaPhoneLog.i("tagparams", "approximatWidth:" + approximatWidth + "   approximatHeight: " + approximatHeight);
        PaPhoneLog.i("tagparams", "l640Width:" + l640Width + "   l640Height: " + l640Height);
        PaPhoneLog.i("tagparams", "l2000Width:" + l2000Width + "   l2000Height: " + l2000Height);
    }

    /**
     * Runs the same nearest-width search, limited to sizes close to 4:3, and writes only
     * approximatWidth/Height, which takePicture uses.
     */
    private static void calculateCameraParams(Camera camera, int proximatWidth) {
        PaPhoneLog.d(TAG, "calculateCameraParams--proximatWidth=" + proximatWidth);
        List<Camera.Size> spsize = camera.getParameters().getSupportedPictureSizes();
        // The gap comes from the first listed size even when that size is not 4:3. If such an
        // entry is nearer the target than any 4:3 size, the fields stay unchanged.
        int gap = Math.abs((spsize.get(0).width - proximatWidth));//与目标宽度的最小差值
        for (int i = 0, number = spsize.size(); i < number; i++) {
            // 只保留约 4:3 的分辨率
            double ratio = ((double) spsize.get(i).width / spsize.get(i).height) * 100;
            ratio = (int) ratio;
            ratio = ratio / 100;
            if (ratio > 1.34 || ratio < 1.32)
                continue;
            PaPhoneLog.i(TAG, "calculateCameraParams-pic-after-w: " + spsize.get(i).width + "   h:" + spsize.get(i).height);
            if (gap >= Math.abs(spsize.get(i).width - proximatWidth)) {
                gap = Math.abs(spsize.get(i).width - proximatWidth);
                approximatWidth = spsize.get(i).width;
                approximatHeight = spsize.get(i).height;
            }

        }
        PaPhoneLog.d(TAG, "approximatWidth:" + approximatWidth + "   approximatHeight: " + approximatHeight);
    }

    /**
     * Returns the 4:3 supported picture size whose width is nearest proximalWidth, with later
     * entries winning ties. Returns null when no 4:3 size reaches the gap seeded by the first
     * listed size, which includes having no 4:3 size at all.
     */
    public static Camera.Size getProximatPictureSizes(Camera camera, int proximalWidth) {
        PaPhoneLog.d(TAG, "getProximatPictureSizes--proximalWidth=" + proximalWidth);
        List<Camera.Size> spsize = camera.getParameters().getSupportedPictureSizes();
        int gap = Math.abs(spsize.get(0).width - proximalWidth);
        Camera.Size ss = null;
        for (int i = 0, number = spsize.size(); i < number; i++) {
            double ratio = ((double) spsize.get(i).width / spsize.get(i).height) * 100;
            ratio = (int) ratio;
            ratio = ratio / 100;
            if (ratio > 1.34 || ratio < 1.32)
                continue;

            if (gap >= Math.abs(spsize.get(i).width - proximalWidth)) {
                gap = Math.abs(spsize.get(i).width - proximalWidth);
                ss = spsize.get(i);
            }
        }
        return ss;
    }

    /**
     * Makes the same selection as getProximatPictureSizes, over the supported preview sizes
     * instead, with the same null result.
     */
    public static Camera.Size getProximatPreviewSizes(Camera camera, int proximalWidth) {
        PaPhoneLog.d(TAG, "getProximatPreviewSizes--proximalWidth=" + proximalWidth);
        List<Camera.Size> spsize = camera.getParameters().getSupportedPreviewSizes();
        int gap = Math.abs(spsize.get(0).width - proximalWidth);
        Camera.Size ss = null;
        for (int i = 0, number = spsize.size(); i < number; i++) {
            double ratio = ((double) spsize.get(i).width / spsize.get(i).height) * 100;
            ratio = (int) ratio;
            ratio = ratio / 100;
            if (ratio > 1.34 || ratio < 1.32)
                continue;

            if (gap >= Math.abs(spsize.get(i).width - proximalWidth)) {
                gap = Math.abs(spsize.get(i).width - proximalWidth);
                ss = spsize.get(i);
            }

        }
        return ss;
    }

    /**
     * Runs the whole capture on a new thread stored in photoThread. sendAppidTo and sendTo address
     * the optional file message, and iVideoSizeType must be "480P" or "720P".
     */
    public static void doTakePhoto(final String sendAppidTo, final String sendTo,final String iVideoSizeType,final boolean isUpload) {
        photoThread = new Thread() {
            @Override
            public void run() {
                // photoFlag is checked and set under the class lock, so when two threads start
                // together only one proceeds; the other returns without touching the resolution.
                synchronized (CameraUtils.class) {
                    if (photoFlag) {
                        PaPhoneLog.e(TAG, "doTakePhoto--正在拍照中,退出");
                        return;
                    } else {
                        photoFlag = true;
                    }
                }
                // tempV is the resolution code sent to the native engine, chosen from the
                // requested type and the current GlobalVarHolder.videoSizeType. For "480P" it is 3
                // when the current type is below 5 or equals 8, else 6; for "720P" it is 7 when
                // the type is 5 or above and not 8, else 4.
                int tempV = 6;
                //640*480,1280*720
                if ("480P".equals(iVideoSizeType)) {
                    if (GlobalVarHolder.videoSizeType < 5 || 8 == GlobalVarHolder.videoSizeType) {
                        tempV = 3;
                    } else {
                        tempV = 6;
                    }

                } else if ("720P".equals(iVideoSizeType)) {
                    if (GlobalVarHolder.videoSizeType >= 5 && 8 != GlobalVarHolder.videoSizeType) {
                        tempV = 7;
                    } else {
                        tempV = 4;
                    }
                } else {
                    // Any other type clears both flags here itself, because the resolution was not
                    // switched and none of the cleanup below runs.
                    PaPhoneLog.e(TAG, "doTakePhoto--不支持的参数，退出");
                    photoFlag = false;
                    photoThread=null;
                    return;
                }
                Log.e(TAG, "doTakePhoto--tempV=" + tempV);
                // The current type is saved before the switch so every exit path below can restore
                // it.
                final int currentSize=GlobalVarHolder.videoSizeType;
                LDEngineDemo.LDVoiceEngAndroidAPI.SwitchCaptureResolution(tempV);
                // Waits 1500 ms between the switch and reading focus modes and frames; an
                // interrupt is only logged and the capture carries on.
                try {
                    this.sleep(1500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                PaPhoneLog.d(TAG, "doTakePhoto--Thread=" + Thread.currentThread().getName());
                try {
                    Log.e(TAG, "doTakePhoto-" + VideoCaptureAndroid.cameraCurrent.getParameters().getSupportedFocusModes().toString());
                    // Autofocus is requested only when continuous-picture focus is supported. The
                    // frame is then read inside the focus callback, and this thread ends without
                    // waiting for it.
                    if (VideoCaptureAndroid.cameraCurrent.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        Log.e(TAG, "doTakePhoto-autoFocus");
                        final int finalTempV = tempV;
                        VideoCaptureAndroid.cameraCurrent.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                try {
                                    PaPhoneLog.d(TAG, "doTakePhoto-autoFocus--success=" + success + "-Thread=" + Thread.currentThread().getName());
                                    Bitmap bitmap = getBmpFromNative(finalTempV);
                                    isNeedUploadToRemote(isUpload,bitmap);
                                    camera.cancelAutoFocus();
                                    if (PaPhoneWebSocketHandler.isInit()) {

                                        PaPhoneWebSocketHandler.getInstance().sendMsgCallback(1005, bitmap);
                                    }
                                    LDEngineDemo.outputAVCallStatus(25, bitmap);
                                } catch (Exception e) {
                                    PaPhoneLog.e(TAG, "doTakePhoto--autoFocus-Exception");
                                    // On failure an upload is still attempted, with a null bitmap,
                                    // when isUpload is set and sendTo is non-null.
                                    isNeedUploadToRemote(isUpload,null);
                                    e.printStackTrace();
                                } finally {
                                    // The finally block restores the saved resolution and clears
                                    // the flags on success and failure alike; it is the only
                                    // cleanup on the focus path, since the outer catches have
                                    // already been left.
                                    LDEngineDemo.LDVoiceEngAndroidAPI.SwitchCaptureResolution(currentSize);
                                    photoFlag = false;
                                    photoThread=null;
                                }

                            }
                        });
                    } else {
                        // Without focus support, the frame is read straight away on this thread
                        // and cleanup is done inline.
                        PaPhoneLog.d(TAG, "doTakePhoto-不支持对焦");
                        Bitmap bitmap = getBmpFromNative(tempV);
                        isNeedUploadToRemote(isUpload,bitmap);
                        if (PaPhoneWebSocketHandler.isInit()) {
                            PaPhoneWebSocketHandler.getInstance().sendMsgCallback(1005, bitmap);
                        }
                        LDEngineDemo.outputAVCallStatus(25, bitmap);
                        LDEngineDemo.LDVoiceEngAndroidAPI.SwitchCaptureResolution(currentSize);
                        PaPhoneLog.d(TAG, "doTakePhoto-photoFlag=" + photoFlag);
                        photoFlag = false;
                        photoThread=null;
                    }
                } catch (NumberFormatException e) {
                    PaPhoneLog.e(TAG, "doTakePhoto--NumberFormatException");
                    LDEngineDemo.LDVoiceEngAndroidAPI.SwitchCaptureResolution(currentSize);
                    isNeedUploadToRemote(isUpload,null);
                    e.printStackTrace();
                    photoFlag = false;
                    photoThread=null;
                } catch (Exception e) {
                    PaPhoneLog.e(TAG, "doTakePhoto--Exception");
                    LDEngineDemo.LDVoiceEngAndroidAPI.SwitchCaptureResolution(currentSize);
                    isNeedUploadToRemote(isUpload,null);
                    e.printStackTrace();
                    photoFlag = false;
                    photoThread=null;
                }
            }
            // Sends only when isUpload is true and sendTo is non-null, converting the bitmap with
            // BitmapUtils.Bitmap2Bytes and passing null as the third argument.
            private void isNeedUploadToRemote(boolean isUpload,Bitmap bitmap){

                if(isUpload&&sendTo!=null){
                    PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).sendSDKFileMsg(sendAppidTo,sendTo,null, BitmapUtils.Bitmap2Bytes(bitmap));

                }

            }

            // Pulls an NV21 frame for tempV from the native engine, along with its size as a "w,h"
            // string; for example "640,480" gives w 640 and h 480. A non-numeric part throws
            // NumberFormatException, and fewer than two parts throws
            // ArrayIndexOutOfBoundsException.
            private Bitmap getBmpFromNative(int tempV) {
                byte[] nv21 = LDEngineDemo.LDVoiceEngAndroidAPI
                        .getLocalImageNv21(tempV);
                String str = LDEngineDemo.LDVoiceEngAndroidAPI.getNv21Wh();
                String[] wh = str.split(",");
                int w = Integer.parseInt(wh[0]);
                int h = Integer.parseInt(wh[1]);

                PaPhoneLog.d(TAG, "doTakePhoto--w=" + w + "-h=" + h);
                return BitmapUtils.yuvDecodeToBitMap(nv21, w, h);
            }
        };
        photoThread.start();
    }
}
