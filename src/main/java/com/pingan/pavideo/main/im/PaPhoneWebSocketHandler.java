/*
 * Turns WebSocket events and heartbeat ticks, posted as Messages on a looper, into SDK state
 * changes and callbacks. handleMessage routes on msg.what. Binary frames are parsed into
 * PaPhoneMsgEntity.Msg, checked against ReceiveMsgQueue for repeats and receipted through
 * PaPhoneWebSocketManager. Each is then dispatched on its type to a msgType method, which updates
 * GlobalVarHolder call state, drives PAVideoSdkApiManager and reports to the registered
 * PaPhoneMsgSocketCallback. ACK, retry and TRYING types feed SendMsgQueue instead. The handler and
 * PaPhoneWebSocketManager call each other's singletons, so both act on the same connection and the
 * same global call state.
 */
package com.pingan.pavideo.main.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pingan.pavideo.crash.utils.FileUtils;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity;
import com.pingan.pavideo.main.im.receipt.ReceiveMsgQueue;
import com.pingan.pavideo.main.im.receipt.SendMsgQueue;
import com.pingan.pavideo.main.utils.MCPUtils;
import com.pingan.pavideo.main.utils.Timeout;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 处理WebSocket事件的handler
 */
public class PaPhoneWebSocketHandler extends Handler
{
    /**
     * Log tag, the simple class name.
     */
    private final String TAG = PaPhoneWebSocketHandler.class.getSimpleName();

    /**
     * Shared instance created lazily by getInstance, and the one isInit reports on. Instances
     * built directly through the public constructors are not stored here.
     */
    private static PaPhoneWebSocketHandler wsHandler;

    /** onOpen */
    public static int WS_HANDLER_ONOPEN;

    /** onOMessage text */
    public static int WS_HANDLER_ONMESSAGE_TEXT = WS_HANDLER_ONOPEN + 1;

    /** onOMessage buf */
    public static int WS_HANDLER_ONMESSAGE_BUF = WS_HANDLER_ONOPEN + 2;

    /** onClose */
    public static int WS_HANDLER_ONCLOSE = WS_HANDLER_ONOPEN + 3;

    /** onError */
    public static int WS_HANDLER_ONERROR = WS_HANDLER_ONOPEN + 4;

    /** 发送心跳 */
    public static int WS_HANDLER_SEND_HERATBEAT = WS_HANDLER_ONOPEN + 98;

    /** 超时 */
    public static int WS_HANDLER_SEND_HERATBEAT_TIMEOUT = WS_HANDLER_ONOPEN + 99;

    /**
     * Receiver of every callback raised by sendMsgCallback; while it is null, callbacks are
     * dropped.
     */
    private PaPhoneMsgSocketCallback wsCallback;

    /**
     * Decodes incoming binary frames into Msg objects.
     */
    private ProtobufUtils protobufUtils;

    /**
     * Set once the disconnect callback 1004 has been raised and cleared on open, so repeated close
     * events between two opens are reported only once.
     */
    private boolean isTips = false;

    /**
     * 单例
     *
     * @return WebSocketHandler实例
     */
    public static PaPhoneWebSocketHandler getInstance()
    {
        // Created on first call with the main looper, so the messages it handles run on the main
        // thread.
        if (wsHandler == null)
        {
            wsHandler = new PaPhoneWebSocketHandler();
        }
        return wsHandler;
    }

    /**
     * 是否初始化<br>
     * Description
     *
     * @return true or false
     */
    public static boolean isInit()
    {
        // True only after getInstance has run at least once.
        if (wsHandler != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 构造方法<br>
     * Description
     */
    public PaPhoneWebSocketHandler()
    {
        // Binds to the main looper whatever thread constructs the handler.
        super(Looper.getMainLooper());
        this.protobufUtils = new ProtobufUtils();
    }

    /**
     * Lets the caller choose the looper that handleMessage runs on.
     */
    public PaPhoneWebSocketHandler(Looper mainLooper)
    {
        super(mainLooper);
        this.protobufUtils = new ProtobufUtils();
    }

    /**
     * WS_HANDLER_ONOPEN has no initializer and so starts at 0, which fixes the other codes at 1 to
     * 4, 98 and 99 when the class loads. msg.obj carries a String for text frames, a ByteBuffer
     * for binary frames and an Integer close code.
     */
    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            if (msg.what == WS_HANDLER_ONOPEN)
            {
                PaPhoneLog.d(TAG, "handleMessage-WS_HANDLER_ONOPEN");
                doOnOpen();
            }
            else if (msg.what == WS_HANDLER_ONMESSAGE_TEXT)
            {
                PaPhoneLog.d(TAG, "handleMessage-WS_HANDLER_ONMESSAGE_TEXT");
                doOnMessageText((String) msg.obj);
            }
            else if (msg.what == WS_HANDLER_ONMESSAGE_BUF)
            {
                doOnMessageBuf((ByteBuffer) msg.obj);
            }
            else if (msg.what == WS_HANDLER_ONCLOSE)
            {
                PaPhoneLog.d(TAG, "handleMessage-WS_HANDLER_ONCLOSE");
                doOnClose((Integer) msg.obj);
            }
            else if (msg.what == WS_HANDLER_ONERROR)
            {
                PaPhoneLog.d(TAG, "handleMessage-WS_HANDLER_ONERROR");
                doOnError();
            }
            // 发送心跳
            else if (msg.what == WS_HANDLER_SEND_HERATBEAT)
            {
                doHeartbeat(WS_HANDLER_SEND_HERATBEAT);
            }
            // 心跳超时
            else if (msg.what == WS_HANDLER_SEND_HERATBEAT_TIMEOUT)
            {
                PaPhoneLog
                        .d(TAG, "handleMessage-WS_HANDLER_SEND_HERATBEAT_TIMEOUT");
                doHeartbeat(WS_HANDLER_SEND_HERATBEAT_TIMEOUT);
            }
            else
            {
                // Codes that match no branch are only logged.
                PaPhoneLog.e("handleMessage--else-msg.what=" + msg.what);
            }
        }
        catch (Exception e)
        {
            // Any exception from a step, including a failed cast of msg.obj, is logged here so it
            // does not escape the looper.
            PaPhoneLog.e(TAG, "handleMessage--Exception");
            e.printStackTrace();
        }
    }

    /**
     * 注册回调
     *
     * @param callback 回调
     */
    public void setWsCallback(PaPhoneMsgSocketCallback callback)
    {
        // Replaces any earlier callback; passing null silences all callbacks.
        this.wsCallback = callback;
    }

    /**
     * 获取回调
     *
     * @return 回调
     */
    public PaPhoneMsgSocketCallback getWsCallback()
    {
        return this.wsCallback;
    }

    /**
     * Description
     *
     * @param code 业务调用类型
     * @param obj 回调内容
     */
    public void sendMsgCallback(int code, Object obj)
    {
        // The callback is invoked synchronously on the handler's thread.
        if (wsCallback != null)
        {
            PaPhoneLog.d(TAG, "sendMsgCallback--" + wsCallback + "-code=" + code);
            wsCallback.msgCallback(code, obj);
        }
    }

    /**
     * Description 连接已打开
     */
    private void doOnOpen()
    {
        // Reports code 1003 with "200" and re-arms the one-time disconnect notice.
        HeartBeatUtils.startHeartbeats();// 开始心跳计时
        getInstance().sendMsgCallback(1003, "200");
        isTips = false;
    }

    /**
     * Description 接收服务器返回字符串
     *
     * @param text 服务器返回字符串
     */
    private void doOnMessageText(String text)
    {
        // Text frames are only logged and otherwise ignored.
        PaPhoneLog.d(TAG, "doOnMessageText--" + text);
    }

    /**
     * Description 接收服务器返回字节Buff
     *
     * @param buff 服务器返回字节Buff
     */
    private void doOnMessageBuf(ByteBuffer buff)
    {
        // 解析返回消息
        PaPhoneMsgEntity.Msg msg = protobufUtils.parseFromByteBuffer(buff);

        // A frame that fails to parse yields null and is dropped without a receipt.
        if (msg == null)
        {
            PaPhoneLog.e(TAG, "doOnMessageBuf--msg为空");
            return;
        }

        int type = msg.getType();// 消息类型

        PaPhoneLog.d("doOnMessageBuf", "from=" + msg.getFrom() + "|to=" + msg.getTo() + "|appIdFrom="
                + msg.getAppIdFrom() + "|appIdTo=" + msg.getAppIdTo() + "|typ=" + type + "|seq="
                + msg.getSeq() + "|ver=" + msg.getVer() + "|time=" + msg.getTime());

        // 记录服务器返回心跳
        if (type == 0)
        {
            // Type 0 is the server's heartbeat reply; the counter is reset before the repeat
            // check, so even a repeated reply counts.
            HeartBeatUtils.resetHeartbeatCount(true);
        }

        // Only types accepted by ProtobufUtils.verifyType are ever added to this queue here.
        boolean isDeal = ReceiveMsgQueue.getInstance().isExist(msg);// 消息是否处理过

        // 处理过的消息不再上抛，直接回执
        if (isDeal)
        {
            PaPhoneLog.d(TAG, "存在消息不上抛");

            // A repeat is receipted again but not dispatched a second time, so its callbacks fire
            // once per message.
            if (ProtobufUtils.verifyType(type))
            {
                sendReceipt(msg);
            }

            return;
        }
        else
        {
            // The message is recorded before its receipt and before dispatch, so a copy arriving
            // later is caught by isExist.
            if (ProtobufUtils.verifyType(type))
            {
                ReceiveMsgQueue.getInstance().add(msg);// 添加到处理过的消息队列
                sendReceipt(msg);
            }
        }

        // Types with no branch below fall through and are ignored after any receipt.
        if (type == 0)
        { // 处理服务器返回的心跳
            msgTypeHeartbeat(msg);
        }
        else if (type == 1)
        { // 服务器转发消息
            msgTypeCommon(msg);
        }
        else if (type == 2)
        { // 接收到呼叫消息
            msgTypeCallout(msg);
        }
        else if (type == 3)
        { // 呼叫应答消息
            msgTypeAnswer(msg);
        }
        else if (type == 4)
        { // 呼叫请求响应消息
            msgTypeReady(msg);
        }
        else if (type == 5)
        { // 结束本次通话
            msgTypeEndcall(msg);
        }
        else if (type == 6)
        { // 服务器错误通知
            msgTypeError(msg);
        }
        else if (type == 7)
        { // 对端用户掉线通知
            msgTypeOffline(msg);
        }
        else if (type == 8)
        { // sdk内部互传文件
            msgTypeSDKFile(msg);
        }
        else if (type == 9)
        { // 与双方的远程照片进行互传进行通知
            msgTypeRemoteMsg(msg);
        }
        else if (type == 10)
        { // 自定义文件
            msgTypeCustomFile(msg);
        }
        else if (type == 200)
        { // ACK消息
            // Type 200 (ACK): the acknowledged message leaves the send queue and the retry
            // countdown advances.
            SendMsgQueue.getInstance().removeByMsg(msg);// 成功删除队列中的消息
            SendMsgQueue.getInstance().doRetryCountDown();
        }
        else if (type == 201)
        { // 服务器重试通知
            // Type 201: the server asks for an acknowledgement, which is sent back to this
            // message's sender.
            PaPhoneWebSocketManager.getInstance()
                    .sendAckMsg(msg.getAppIdFrom(), msg.getFrom());
        }
        else if (type == 202)
        { // TRYING
            // Type 202 (TRYING) only advances the retry countdown.
            SendMsgQueue.getInstance().doRetryCountDown();
        }
    }

    /**
     * Sends a receipt back to the sender unless the version is below 1; for example ver 0 gets
     * none and ver 1 gets one.
     */
    private void sendReceipt(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msg.getVer()=" + msg.getVer());
        if (msg.getVer() < 1)
        {
            return;
        }

        PaPhoneWebSocketManager.getInstance().sendReceiptMsg(msg);// 发送回执
    }

    /**
     * Description 服务器主动断开
     *
     * @param code 错误号
     */
    private void doOnClose(int code)
    {
        // Only the first close after an open raises callback 1004.
        if (!isTips)
        {
            getInstance().sendMsgCallback(1004, "连接断开");
            isTips = true;
        }

        // 1000 is the WebSocket normal-closure code; only then is the heartbeat timer stopped, and
        // other codes leave it running.
        if (code == 1000)
        {
            HeartBeatUtils.stopHeartbeats();// 停止心跳计时
        }
    }

    /**
     * Description 服务器错误
     */
    private void doOnError()
    {
        // Any socket error triggers a full disconnect and reconnect.
        PaPhoneWebSocketManager.getInstance().reConnectWs();
    }

    /**
     * Description
     *
     * @param type 业务
     */
    private void doHeartbeat(int type)
    {
        // A heartbeat tick sends a heartbeat, while a heartbeat timeout tears down and rebuilds
        // the connection.
        if (type == WS_HANDLER_SEND_HERATBEAT)
        {
            PaPhoneWebSocketManager.getInstance().sendHeartbeatMsg();
        }
        else if (type == WS_HANDLER_SEND_HERATBEAT_TIMEOUT)
        {
            PaPhoneWebSocketManager.getInstance().reConnectWs();
        }
    }

    /**
     * Description 服务器返回心跳
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeHeartbeat(PaPhoneMsgEntity.Msg msg)
    {

    }

    /**
     * Description 服务器转发消息
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeCommon(PaPhoneMsgEntity.Msg msg)
    {
        sendMsgCallback(1, msg);
    }

    /**
     * Description 接收到呼叫消息
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeCallout(PaPhoneMsgEntity.Msg msg)
    {
        // These two globals are set before the busy check, so they change even when the call is
        // refused.
        GlobalVarHolder.SCENE_MODE = 2;
        GlobalVarHolder.isHangup = false;// 是否是自己挂断

        // A STEP_STATE from 5 to 15 means a call is already in progress, for example 8 after an
        // answer. The caller gets an error message, and STEP_STATE and the peer fields stay as
        // they are.
        if ((4 < GlobalVarHolder.STEP_STATE)
                && (GlobalVarHolder.STEP_STATE < 16))
        { // 如果对方正在通话，则返回忙
            PaPhoneWebSocketManager.getInstance().sendErrorMsg(GlobalVarHolder.appId,
                    GlobalVarHolder.wsUserId, GlobalVarHolder.appId, msg.getFrom(),
                    "对方正在通话中");
            return;
        }

        // 6 marks an incoming call; it lies inside the busy range, so a second call arriving now
        // is refused.
        GlobalVarHolder.STEP_STATE = 6;// 接收到来电状态

        // Starts a 60000 ms timeout for the incoming call; msgTypeAnswer, msgTypeEndcall and
        // msgTypeError stop it.
        Timeout.startTiming(60000L, 2);

        String appidFrom = msg.getAppIdFrom();
        String from = msg.getFrom();
        PaPhoneLog.d(TAG, "msgTypeCallout-->from=" + from + "-->appIdFrom=" + appidFrom);

        // The caller's ids are kept as the current peer.
        GlobalVarHolder.wsAppidTo = appidFrom;
        GlobalVarHolder.wscallto = from;

        // Callback 2 carries "appIdFrom-from", for example "app1-user9".
        sendMsgCallback(2, appidFrom + "-" + from);
    }

    /**
     * Description 呼叫应答消息
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeAnswer(PaPhoneMsgEntity.Msg msg)
    {
        // 8 marks an answered call, and the pending timeout is stopped.
        GlobalVarHolder.STEP_STATE = 8;
        Timeout.stopTiming();

        String data = msg.getData();// 对方接收或挂断
        PaPhoneLog.d(TAG, "msgTypeAnswer-->" + (data.equals("1") ? "对方接听" : "对方挂断"));
        // Data "1" means accepted and starts the video call, and any other value hangs up;
        // callback 3 then reports the raw data.
        if ("1".equals(data))
        {
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).startClientVideoCall();
        }
        else
        {
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).hangup();
        }
        sendMsgCallback(3, data);
    }

    /**
     * Description 呼叫请求响应消息
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeReady(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msgTypeReady-->callee=" + msg.getData());

        String data = msg.getData();
        // Null or empty data leaves callTo untouched and places no call, but callback 4 still
        // fires with that data.
        if ((data != null) && (!data.equals("")))
        {
            GlobalVarHolder.callTo = data;

            // The call is placed only when isRegister is set.
            if (GlobalVarHolder.isRegister)
            {
                MCPUtils.callDo();
            }
        }
        sendMsgCallback(4, data);
    }

    /**
     * Description 结束本次通话
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeEndcall(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msgTypeEndcall");
        // The peer ended the call: the timeout stops, isHangup is set before hangup runs, and
        // callback 5 carries no data.
        Timeout.stopTiming();
        GlobalVarHolder.isHangup = true;
        PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).hangup();
        sendMsgCallback(5, null);
    }

    /**
     * Description 服务器错误通知
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeError(PaPhoneMsgEntity.Msg msg)
    {
        Timeout.stopTiming();

        // Used only in the log line below.
        String toAppIdAndUserId = msg.getAppIdFrom() + msg.getFrom();
        String data = msg.getData();
        PaPhoneLog.d(TAG, "msgTypeError--from=" + toAppIdAndUserId + ",to=" + msg.getTo() + ",seq=" + msg.getSeq() + "-->data=" + data);

        // The message this error refers to is removed from the send queue before the callback
        // fires.
        SendMsgQueue.getInstance().removeByErrorMsg(msg);

        sendMsgCallback(6, data);

        // SCENE_MODE 2 is set by msgTypeCallout, so an error during an incoming call also releases
        // local audio and video.
        if (GlobalVarHolder.SCENE_MODE == 2)
        { // 服务器返回错误时，释放本地音视频通道
            GlobalVarHolder.isHangup = true;
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).hangup();
        }
    }

    /**
     * Description 对端用户掉线通知
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeOffline(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msgTypeOffline");
        // The peer went offline: pending outgoing messages are discarded and heartbeats stop
        // before callback 7.
        SendMsgQueue.getInstance().removeAllMsg();// 清除所有的消息
        HeartBeatUtils.stopHeartbeats();// 停止心跳
        sendMsgCallback(7, null);
    }

    /**
     * Description sdk内部互传文件
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeSDKFile(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msgTypeSDKFile-data=" + msg.getData());

        // 测试保存msg中的文件
        byte[] dataBytes = msg.getPFile().getData().toByteArray();
        // Each type 8 message writes its file bytes to the same fixed relative path, and no
        // callback is raised.
        FileUtils.byte2File2(dataBytes, new File("sdcard/VideoSDKPic/456.jpg"));
    }

    /**
     * Description 服务器转发消息(双方远程拍照上传操作的记录)
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeRemoteMsg(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msgTypeRemoteMsg-msg.getData()=" + msg.getData());

        String[] arry = null;

        // Data is split on a literal "|", escaped because split takes a regular expression.
        if (null == msg.getData())
        {
            arry = null;
        }
        else
        {
            arry = msg.getData().split("\\|");
        }

        // Exactly two fields are required. For example, "photo1|Y" gives localPhoto("photo1",
        // true) and "photo1|N" gives false, while "photo1|" splits to one field because split
        // drops trailing empty strings, so it is ignored.
        if (arry != null && arry.length == 2)
        {
            PaPhoneLog.d(TAG, "data=" + arry[0] + "|" + arry[1]);
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).localPhoto(
                    arry[0], "Y".equals(arry[1]));
        }
    }

    /**
     * Description 自定义文件消息
     *
     * @param msg 服务器返回消息实体
     */
    private void msgTypeCustomFile(PaPhoneMsgEntity.Msg msg)
    {
        PaPhoneLog.d(TAG, "msgTypeCustomFile-data=" + msg.getData());

        // The whole message, file included, is passed to the callback with code 10.
        sendMsgCallback(10, msg);
    }
}
