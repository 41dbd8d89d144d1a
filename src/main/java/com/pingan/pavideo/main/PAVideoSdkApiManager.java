package com.pingan.pavideo.main;

import android.content.Context;
import android.os.Environment;

import com.pingan.paphone.GlobalConstants;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.jni.LDEngineDemo;
import com.pingan.pavideo.main.im.PaPhoneMsgSocketCallback;
import com.pingan.pavideo.main.im.PaPhoneWebSocketClient;
import com.pingan.pavideo.main.im.PaPhoneWebSocketHandler;
import com.pingan.pavideo.main.im.PaPhoneWebSocketManager;
import com.pingan.pavideo.main.utils.CameraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频SDK接口：signs in to the signalling server, places, answers and ends calls and drives the
 * call engine. The SDK counts as authenticated once the signalling server has accepted the
 * connection (callback 1003 "200") and until it closes (1004).
 */
public class PAVideoSdkApiManager {

    private static final String TAG = "PAVideoSdkApiManager";
    private static final String SDK_VERSION = "1.0.0";
    private static final String SO_VERSION = "1.0.0";

    /** Call states: idle, calling, in a call. */
    public static final int CALL_IDLE = 0;
    public static final int CALL_CALLING = 1;
    public static final int CALL_CONNECTED = 2;

    public static boolean isCameraStart = false;
    private static PAVideoSdkApiManager instance;
    private static volatile boolean authFlag = false;
    private static volatile boolean sdkAlive = false;
    private static int cameraIndex = 1;
    private static final List<String> rotateDegreesDeviceList = new ArrayList<String>();
    private int callState = CALL_IDLE;

    private PAVideoSdkApiManager(Context context) {
        GlobalVarHolder.mContext = context.getApplicationContext();
    }

    public static synchronized PAVideoSdkApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new PAVideoSdkApiManager(context);
        }
        return instance;
    }

    /**
     * Starts the SDK's (encrypted) log file and connects the signalling websocket
     * (GlobalConstants.WS_URL) as appId/userId; the callback gets every signalling event.
     */
    public void init(String appId, String userId, final PaPhoneMsgSocketCallback callback) {
        if (PaPhoneLog.getInstance().init()) {
            PaPhoneLog.getInstance().addInfoLog(GlobalVarHolder.mContext);
        }
        PaPhoneLog.d(TAG, "init--appId=" + appId + ",userId=" + userId);
        sdkAlive = true;
        PaPhoneWebSocketClient.wsurl = GlobalConstants.WS_URL;
        PaPhoneWebSocketHandler.getInstance().setWsCallback(new PaPhoneMsgSocketCallback() {
            @Override
            public void msgCallback(int type, Object obj) {
                if (type == WS_MSGTYPE_AUTH) {
                    authFlag = "200".equals(obj);
                } else if (type == WS_MSGTYPE_CLOSE) {
                    authFlag = false;
                }
                if (callback != null) {
                    callback.msgCallback(type, obj);
                }
            }
        });
        PaPhoneWebSocketManager.getInstance().connectWs(appId, userId);
    }

    /**
     * Calls the given user of the given app.
     */
    public void callOut(String appIdTo, String to) {
        GlobalVarHolder.SCENE_MODE = 1;
        GlobalVarHolder.isHangup = false;
        GlobalVarHolder.wsAppidTo = appIdTo;
        GlobalVarHolder.callTo = to;
        callState = CALL_CALLING;
        PaPhoneWebSocketManager.getInstance().sendCalloutMsg(GlobalVarHolder.appId, GlobalVarHolder.wsUserId, appIdTo, to);
    }

    /**
     * Answers the incoming call: "1" takes it, anything else refuses it.
     */
    public void answer(boolean accept) {
        PaPhoneWebSocketManager.getInstance().sendAnswerMsg(GlobalVarHolder.appId, GlobalVarHolder.wsUserId,
                GlobalVarHolder.wsAppidTo, GlobalVarHolder.wscallto, accept ? "1" : "0");
    }

    /**
     * Starts the engine's audio and video once the call is answered.
     */
    public void startClientVideoCall() {
        PaPhoneLog.d(TAG, "startClientVideoCall");
        callState = CALL_CONNECTED;
        isCameraStart = true;
        LDEngineDemo.outputAVCallStatus(PaPhoneMsgSocketCallback.WS_CALL_CONNECTED, GlobalVarHolder.callTo);
    }

    /**
     * Stops the engine's audio and video.
     */
    public void hangup() {
        PaPhoneLog.d(TAG, "hangup--callState=" + callState);
        callState = CALL_IDLE;
        isCameraStart = false;
        LDEngineDemo.outputAVCallStatus(PaPhoneMsgSocketCallback.WS_MSGTYPE_ENDCALL, null);
    }

    /**
     * Tells the other side the call has ended, then stops the engine.
     */
    public void sendHangupMsg() {
        GlobalVarHolder.isHangup = true;
        String to = GlobalVarHolder.SCENE_MODE == 2 ? GlobalVarHolder.wscallto : GlobalVarHolder.callTo;
        if (GlobalVarHolder.wsAppidTo != null && to != null) {
            PaPhoneWebSocketManager.getInstance().sendEndcallMsg(GlobalVarHolder.appId, GlobalVarHolder.wsUserId, GlobalVarHolder.wsAppidTo, to);
        }
        hangup();
    }

    public int getCallState() {
        return callState;
    }

    /**
     * Takes a 480P photo for the remote side's request; with upload the photo goes to user to.
     */
    public void localPhoto(String to, boolean upload) {
        CameraUtils.doTakePhoto(GlobalVarHolder.wsAppidTo, to, "480P", upload);
    }

    public void sendSDKFileMsg(String appIdTo, String to, String fileName, byte[] data) {
        PaPhoneWebSocketManager.getInstance().sendSDKFileMsg(GlobalVarHolder.appId, GlobalVarHolder.wsUserId,
                appIdTo, to, fileName, "jpg", null, data);
    }

    public void setLocalVideoSize(int sizeType) {
        GlobalVarHolder.videoSizeType = sizeType;
        LDEngineDemo.LDVoiceEngAndroidAPI.SwitchCaptureResolution(sizeType);
    }

    /**
     * Ends any call and closes the signalling connection.
     */
    public void release() {
        if (callState != CALL_IDLE) {
            sendHangupMsg();
        }
        PaPhoneWebSocketManager.getInstance().disconnectWs();
        sdkAlive = false;
        authFlag = false;
        PaPhoneLog.getInstance().dispose();
    }

    public static boolean getAuthFlag() {
        return authFlag;
    }

    public static boolean isSDKAlive() {
        return sdkAlive;
    }

    /** 0 back camera, 1 front camera. */
    public static int getCameraIndex() {
        return cameraIndex;
    }

    /**
     * Device models whose camera frames come upside down; none are known here.
     */
    public static List<String> getRotateDegreesDeviceList() {
        return rotateDegreesDeviceList;
    }

    public static String getLogRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "PinganSDK" + File.separator;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getSOVersion() {
        return SO_VERSION;
    }

    public static String getSDKVersionIntroduction() {
        return "signalling over websocket, engine " + SO_VERSION;
    }
}
