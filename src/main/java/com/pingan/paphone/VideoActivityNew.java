/*
 * Runs one outgoing video call on a screen built in code. onCreate reads the intent, builds the
 * view, marks the session open in preferences and starts the signalling connection. msgCallback
 * then moves the call on as signalling events arrive, and every ending goes through finishCall,
 * which sets the result, reports and closes the screen. onDestroy undoes what onCreate started.
 * GlobalVarHolder.callTo links the steps: readConfig sets it before init, and the sign-in event
 * reads it to place the call.
 */
package com.pingan.paphone;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paphone.utils.PLogger;
import com.pingan.paphone.utils.ReportUtil;
import com.pingan.paphone.utils.SharedPrefUtils;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.broadcast.MediaVolumeReciver;
import com.pingan.pavideo.main.im.PaPhoneMsgSocketCallback;
import com.pingan.pavideo.main.utils.NetspeedService;
import com.pingan.pavideo.main.utils.PaPhoneOrientationUtils;
import com.solvator.video.sdk.PAKHVideoSdk;
import com.solvator.video.sdk.PAKHVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话页面，opened by PAKHVideoSdk.openVideo. It signs in to the signalling server as
 * ownerId/userId, calls the service's callee (videoCalled of the config), shows queued and video
 * states, and hangs up on the button, on the other side's end call or on an error. The result
 * (RESULT_CODE) carries RET_ERROR_CODE (0 when the user hung up) and RET_ERROR_MSG. While the
 * screen is open the net-speed service and the volume watch run, and the orientation helper
 * while video runs.
 */
public class VideoActivityNew extends Activity implements PaPhoneMsgSocketCallback {

    private static final String TAG = "VideoActivityNew";
    private PAKHVideoView videoView;
    private TextView stateView;
    private PAVideoSdkApiManager manager;
    private String ownerId;
    private final MediaVolumeReciver volumeReceiver = new MediaVolumeReciver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ownerId = intent.getStringExtra("ownerId");
        String userId = intent.getStringExtra("userId");
        // Done before manager.init so the callee is in place by the time the sign-in event
        // arrives.
        readConfig(intent.getStringExtra("configJsonString"));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(parseColor(intent.getStringExtra("startColor"), Color.BLACK));
        videoView = new PAKHVideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER_HORIZONTAL);
        stateView = new TextView(this);
        stateView.setTextColor(Color.WHITE);
        stateView.setText("正在连接");
        bar.addView(stateView);
        Button hangupButton = new Button(this);
        hangupButton.setText("挂断");
        hangupButton.setBackgroundColor(parseColor(intent.getStringExtra("btnColor"), Color.RED));
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCall(0, "挂断");
            }
        });
        bar.addView(hangupButton);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // This stays false until onDestroy sets it to true, so a process that dies mid-call leaves
        // false behind for the next start to find. The session id below goes with it, e.g.
        // "u1-1234567890123" for userId "u1".
        SharedPrefUtils.putVideoDestroy(this, false);
        SharedPrefUtils.putVideoSessionId(this, userId + "-" + System.currentTimeMillis());
        manager = PAVideoSdkApiManager.getInstance(this);
        startService(new Intent(this, NetspeedService.class));
        // Paired with unregisterReceiver in onDestroy. Android throws IllegalArgumentException
        // when a receiver that was never registered is unregistered.
        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        // Called last, so the views and manager that the callbacks use already exist.
        manager.init(ownerId, userId, this);
    }

    private void readConfig(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            // optString yields an empty string when the key is missing, so a config without
            // videoCalled leaves any earlier callTo as it was. Malformed JSON is only logged.
            String callee = new JSONObject(configJson).optString("videoCalled");
            if (!TextUtils.isEmpty(callee)) {
                GlobalVarHolder.callTo = callee;
            }
        } catch (JSONException e) {
            PLogger.w(TAG, "configJsonString:" + e.getMessage());
        }
    }

    /**
     * An empty or unparsable value, e.g. "#12" or "red1", falls back, since Color.parseColor
     * throws IllegalArgumentException on such input.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    public void msgCallback(int type, Object obj) {
        PLogger.d(TAG, "msgCallback-type=" + type + ",obj=" + obj);
        // Once finishCall has run, later events are dropped, so finishCall and its result are not
        // repeated.
        if (isFinishing()) {
            return;
        }
        // Result codes: 0 when either side hangs up, -1 no callee, -2 refused, -3 signalling error
        // with its text, -4 connection lost.
        if (type == WS_MSGTYPE_AUTH) {
            if (TextUtils.isEmpty(GlobalVarHolder.callTo)) {
                finishCall(-1, "没有可呼叫的坐席");
                return;
            }
            stateView.setText("排队中");
            videoView.onQueueStart();
            // ownerId is sent as the target app id. callOut sets the call state to calling, which
            // makes finishCall send the end-call message even while the call is still queued.
            manager.callOut(ownerId, GlobalVarHolder.callTo);
        } else if (type == WS_MSGTYPE_ANSWER) {
            // Only the string "1" counts as taken, matching what answer sends.
            if ("1".equals(obj)) {
                stateView.setText("视频中");
                videoView.onVideoStart();
                PaPhoneOrientationUtils.orientationStart(this);
            } else {
                finishCall(-2, "对方拒绝");
            }
        } else if (type == WS_MSGTYPE_ENDCALL) {
            finishCall(0, "对方挂断");
        } else if (type == WS_MSGTYPE_ERROR) {
            finishCall(-3, String.valueOf(obj));
        } else if (type == WS_MSGTYPE_CLOSE) {
            finishCall(-4, "连接断开");
        }
    }

    private void finishCall(int code, String message) {
        // An idle manager has no call to end, e.g. when the sign-in found no callee. Otherwise the
        // other side is told before the screen closes.
        if (manager.getCallState() != PAVideoSdkApiManager.CALL_IDLE) {
            manager.sendHangupMsg();
        }
        Intent data = new Intent();
        data.putExtra(PAKHVideoSdk.RET_ERROR_CODE, code);
        data.putExtra(PAKHVideoSdk.RET_ERROR_MSG, message);
        // Set before finish so whoever opened this screen receives the code and message.
        setResult(PAKHVideoSdk.RESULT_CODE, data);
        // The call's end goes to the log report, with the logs kept from before.
        ReportUtil.reportHTTPData(this, ReportUtil.buildVideoLog("videoEnd", message,
                SharedPrefUtils.getVideoFlowSn(this), SharedPrefUtils.getVideoSessionId(this)));
        finish();
    }

    @Override
    protected void onDestroy() {
        // release sends the hang-up only while a call is still active, so after finishCall it just
        // closes the connection.
        manager.release();
        PaPhoneOrientationUtils.orentationStop();
        unregisterReceiver(volumeReceiver);
        stopService(new Intent(this, NetspeedService.class));
        // Marks the clean end and clears the session id that onCreate wrote.
        SharedPrefUtils.putVideoDestroy(this, true);
        SharedPrefUtils.putVideoSessionId(this, "");
        super.onDestroy();
    }
}
