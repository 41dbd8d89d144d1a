/*
 * Turns device tilt angles into four orientation types and pushes each change to the native engine
 * and to the camera settings. onOrientationChanged buckets the angle and stores the type in the
 * static orientationType. Only when the type changes does it call setOrientation, changeViewParam
 * and cameraRotate. cameraRotate picks a capture rotation from the type, the camera index and
 * whether the device model is on the manager's rotate list, and it also sets a local video size.
 * orientationStart must run before any callback because it sets the static manager that
 * cameraRotate reads; orentationStop resets the type to -1, so the next start applies the first
 * reading again.
 */
package com.pingan.pavideo.main.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.pingan.pavideo.crash.utils.DeviceUtils;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;

public class PaPhoneOrientationUtils extends OrientationEventListener {

    /**
     * -1 means no orientation applied yet; 1 to 4 are the angle buckets set in
     * onOrientationChanged.
     */
    public static int orientationType = -1;
    private static final String TAG = "PaPhoneOrientationUtils";
    private int degrees = 0;

    public PaPhoneOrientationUtils(Context context, int rate) {
        super(context, rate);
    }

    public PaPhoneOrientationUtils(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        PAVideoSdkApiManager.getCameraIndex();
        // Mapping: 90 gives type 1, 180 gives 2, 270 gives 3, and 10 or 350 gives 4. Angles
        // exactly on a boundary (0, 45, 135, 225, 315) and -1, which the listener reports when the
        // device lies flat, match no bucket, so the stored type is kept.
        if (orientation > 45 && orientation < 135) {
            // Returning on an unchanged type means the engine and camera are reconfigured once per
            // change, not on every sensor event.
            if (orientationType == 1) {
                return;
            }
            Log.e(TAG, "TYPE=1=" + orientationType);
            orientationType = 1;
            LDEngineDemo.LDVoiceEngAndroidAPI.setOrientation(orientationType);
            changeViewParam();
            cameraRotate();
        } else if (orientation > 135 && orientation < 225) {
            if (orientationType == 2) {
                return;
            }
            Log.e(TAG, "TYPE=2=" + orientationType);
            orientationType = 2;
            LDEngineDemo.LDVoiceEngAndroidAPI.setOrientation(orientationType);
            changeViewParam();
            cameraRotate();
        } else if (orientation > 225 && orientation < 315) {
            if (orientationType == 3) {
                return;
            }
            Log.e(TAG, "TYPE=3=" + orientationType);
            orientationType = 3;
            LDEngineDemo.LDVoiceEngAndroidAPI.setOrientation(orientationType);
            changeViewParam();
            cameraRotate();
        } else if ((orientation > 315 && orientation < 360) ||
                (orientation > 0 && orientation < 45)) {
            if (orientationType == 4) {
                return;
            }
            Log.e(TAG, "TYPE=4=" + orientationType);
            orientationType = 4;
            LDEngineDemo.LDVoiceEngAndroidAPI.setOrientation(orientationType);
            changeViewParam();
            cameraRotate();
        }
    }

    private static PAVideoSdkApiManager manager;
    private void cameraRotate(){
        // Only indexes 0 and 1 are handled in types 1 to 3; any other index keeps the previous
        // degrees there, while type 4 covers every non-zero index.
        int index = PAVideoSdkApiManager.getCameraIndex();

        // Camera 0 gets the same rotation in both tables (180, 270, 0, 90 for types 1 to 4); only
        // other cameras differ. For example, type 2 with camera 1 gives 270 for listed models and
        // 90 otherwise.
        if(manager.getRotateDegreesDeviceList().contains(DeviceUtils.getDeviceModel().trim())){
            if(orientationType ==1){
                if(index==0){
                    degrees = 180;
                }else if(index ==1){
                    degrees = 0;

                }
            }else if(orientationType ==2){
                if(index==0){
                    degrees = 270;
                }else if(index ==1){
                    degrees = 270;

                }
            }else if(orientationType ==3){
                if(index==0){
                    degrees = 0;
                }else if(index ==1){
                    degrees = 180;

                }
            }else if(orientationType ==4){
                if(index==0){
                    degrees = 90;
                }else{
                    degrees = 90;

                }
            }
        }else{
            if(orientationType ==1){
                if(index==0){
                    degrees = 180;
                }else if(index ==1){
                    degrees = 180;

                }
            }else if(orientationType ==2){
                if(index==0){
                    degrees = 270;
                }else if(index ==1){
                    degrees = 90;

                }
            }else if(orientationType ==3){
                if(index==0){
                    degrees = 0;
                }else if(index ==1){
                    degrees = 0;

                }
            }else if(orientationType ==4){
                if(index==0){
                    degrees = 90;
                }else{
                    degrees = 270;

                }
            }
        }

        PaPhoneLog.d(TAG, "cameraRotate-orientationType=" + orientationType + "--degrees=" + degrees+"--index="+index);
        // degrees is updated even while the camera is stopped, but the engine receives it only
        // when isCameraStart is true. Nothing is pushed again until the next orientation change.
        if (!PAVideoSdkApiManager.isCameraStart) {
            PaPhoneLog.d(TAG, "cameraRotate--isCameraStart=false");
            return;
        }
        LDEngineDemo.LDVoiceEngAndroidAPI.setRotateCapturedFrames(degrees);
        // Types 2 and 4 set local video size 5, and types 1 and 3 set 2.
        if (PaPhoneOrientationUtils.orientationType == 2
                || PaPhoneOrientationUtils.orientationType == 4) {
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).setLocalVideoSize(5);
        } else if (PaPhoneOrientationUtils.orientationType == 1
                || PaPhoneOrientationUtils.orientationType == 3) {
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).setLocalVideoSize(2);
        }

    }

    /**
     * True between orientationStart and orentationStop; changeViewParam does nothing while it is
     * false.
     */
    private static boolean isStart = false;
    private static PaPhoneOrientationUtils orientationUtils;


    public static void orientationStart(Context context) {
        PaPhoneLog.d(TAG, "orientationStart()");
        // manager is built once from GlobalVarHolder.mContext, not from the context argument, and
        // is kept across stop/start cycles.
        if (manager == null) {
            manager = PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext);
        }
        // A second start reuses the existing listener, and enable is called each time.
        if (orientationUtils == null) {
            orientationUtils = new PaPhoneOrientationUtils(context, SensorManager.SENSOR_DELAY_NORMAL);
        }
        orientationUtils.enable();
        isStart = true;
    }

    public static void orentationStop() {
        PaPhoneLog.d(TAG, "orentationStop()");
        // State is reset only when a listener exists, so a stop without a prior start leaves
        // orientationType and isStart unchanged.
        if (orientationUtils != null) {
            orientationUtils.disable();
            orientationUtils = null;
            orientationType = -1;
            isStart = false;
        }
    }
    /**
     * renderDegree is the only result this method keeps; type is computed and only logged.
     */
    public static int renderDegree = 0;
    public static void changeViewParam() {
        if (!isStart) {
            return;
        }
        int type = 0;
        // In mode 1, types 1 to 4 give 180, 90, 0 and 270; otherwise they give 270, 180, 90 and 0.
        // Each value in the second table is the first plus 90, modulo 360. type is 1 exactly when
        // renderDegree is 90 or 270.
        if (GlobalVarHolder.regMode == 1) {//正向
            if (orientationType == 1) {
                renderDegree = 180;
                type = 0;
            } else if (orientationType == 2) {
                renderDegree = 90;
                type = 1;
            } else if (orientationType == 3) {
                renderDegree = 0;
                type = 0;
            } else if (orientationType == 4) {
                renderDegree = 270;
                type = 1;
            }
        } else {//反向
            if (orientationType == 1) {
                renderDegree = 270;
                type = 1;
            } else if (orientationType == 2) {
                renderDegree = 180;
                type = 0;
            } else if (orientationType == 3) {
                renderDegree = 90;
                type = 1;
            } else if (orientationType == 4) {
                renderDegree = 0;
                type = 0;
            }
        }
        PaPhoneLog.i(TAG, "changeViewParam-orientationType=" + orientationType + "--type=" + type);
      
    }
}
