/*
 * Extends the Java-WebSocket client so that each connection event is forwarded as a Message to the
 * shared PaPhoneWebSocketHandler, which handles it. The no-argument constructor builds the address
 * from the static wsurl plus URL-encoded appId and wsUserId query parameters. wsurl and those
 * GlobalVarHolder values therefore have to be set before construction. onOpen also sets
 * GlobalVarHolder.STEP_STATE to 3 and restarts seqCount at 0.
 */
package com.pingan.pavideo.main.im;

import android.os.Message;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;

/**
 * @desp websocket 客户端连接
 */

public class PaPhoneWebSocketClient extends WebSocketClient {
    private final String TAG = "PaPhoneWebSocketClient";
    public static String wsurl = "";
    private PaPhoneWebSocketHandler wsHandler;

    public static int seqCount = 0;

    public PaPhoneWebSocketClient() {
        // URLEncoder.encode(String) uses the platform default charset, and a malformed wsurl makes
        // URI.create throw IllegalArgumentException before any connection is attempted.
        super(URI.create(wsurl + "?appId=" + URLEncoder.encode(GlobalVarHolder.appId) + "&userId=" + URLEncoder.encode(GlobalVarHolder.wsUserId)));
        PaPhoneLog.d(TAG, "长连接wsurl=" + wsurl);
        if (wsHandler == null) {
            wsHandler = PaPhoneWebSocketHandler.getInstance();
        }
    }

    public PaPhoneWebSocketClient(URI serverUri) {
        super(serverUri);
        wsHandler = PaPhoneWebSocketHandler.getInstance();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        //websocket 链接成功
        PaPhoneLog.d(TAG, "onOpen--" + handshake.getHttpStatusMessage());
        GlobalVarHolder.STEP_STATE = 3;
        seqCount = 0;
        sendMessage(PaPhoneWebSocketHandler.WS_HANDLER_ONOPEN, null);
    }

    @Override
    public void onMessage(String message) {
        //文本推送
        PaPhoneLog.d(TAG, "onMessage-text--" + message);
        sendMessage(PaPhoneWebSocketHandler.WS_HANDLER_ONMESSAGE_TEXT, message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        //字节消息处理
        super.onMessage(bytes);
        sendMessage(PaPhoneWebSocketHandler.WS_HANDLER_ONMESSAGE_BUF, bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        //websocket 关闭
        PaPhoneLog.d(TAG, "onClose-code=" + code + ",reason=" + reason + ",remote=" + remote);
        sendMessage(PaPhoneWebSocketHandler.WS_HANDLER_ONCLOSE, code);
    }

    @Override
    public void onError(Exception ex) {
        //websocket 异常
        PaPhoneLog.e(TAG, "onError", ex);
        sendMessage(PaPhoneWebSocketHandler.WS_HANDLER_ONERROR, null);
    }

    /**
     * A null payload goes out as an empty message, so WS_HANDLER_ONOPEN and WS_HANDLER_ONERROR
     * carry no obj, while onClose passes the close code boxed as an Integer.
     */
    private void sendMessage(int ws_handler, Object obj) {
        if (obj == null) {
            wsHandler.sendEmptyMessage(ws_handler);
        } else {
            Message msg = Message.obtain();
            msg.what = ws_handler;
            msg.obj = obj;
            wsHandler.sendMessage(msg);
        }
    }
}
