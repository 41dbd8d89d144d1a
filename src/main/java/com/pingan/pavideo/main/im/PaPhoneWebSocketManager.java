/*
 * Owns the WebSocket client and turns SDK actions into protobuf Msg frames built by ProtobufUtils.
 * connectWs, disconnectWs and reConnectWs replace or drop the client. Every typed sender goes
 * through the private send, which drops the frame unless the link is open and
 * GlobalVarHolder.STEP_STATE lies in 3 to 17. send also queues the types accepted by
 * ProtobufUtils.verifyType in SendMsgQueue, so PaPhoneWebSocketHandler can clear them on ACK or
 * error. Call senders move STEP_STATE and start or stop the call timeout, sharing that state with
 * the handler's incoming-message branches.
 */
package com.pingan.pavideo.main.im;

import com.google.protobuf.ByteString;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity.Msg;
import com.pingan.pavideo.main.im.receipt.SendMsgQueue;
import com.pingan.pavideo.main.utils.Timeout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 提供连接WebSocket，发送消息,断开连接
 */
public class PaPhoneWebSocketManager
{
    /**
     * Log tag.
     */
    private static String TAG = PaPhoneWebSocketManager.class.getSimpleName();

    /**
     * Lazily created shared instance.
     */
    private static PaPhoneWebSocketManager wsMannager;

    /**
     * The current connection; connectWs and reConnectWs close any earlier one before making a
     * replacement.
     */
    private PaPhoneWebSocketClient wsClient;

    /**
     * Builds and serializes outgoing Msg objects.
     */
    private ProtobufUtils protobufUtils;

    /**
     * Peer of the last trying exchange; sendTryingMsg sends trying messages only when its target
     * differs from this pair.
     */
    private String currentTo = "";

    /**
     * Paired with currentTo; both start as empty strings.
     */
    private String currentAppidTo = "";

    /**
     * 单例
     *
     * @return 实例
     */
    public static PaPhoneWebSocketManager getInstance()
    {
        // Created on first call and reused afterwards.
        if (wsMannager == null)
        {
            wsMannager = new PaPhoneWebSocketManager();
        }
        return wsMannager;
    }

    /**
     * 构造方法<br>
     * Description
     */
    public PaPhoneWebSocketManager()
    {
        protobufUtils = new ProtobufUtils();
    }

    /**
     * 创建并连接WebSocket
     */
    public void connectWs(String appId, String wsUserId)
    {
        // Null or empty ids return before any state changes, keeping the current client.
        PaPhoneLog.d(TAG, "connectWs--appId=" + appId + "-userId=" + wsUserId);
        // 非法入参处理
        if (null == appId || null == wsUserId || appId.isEmpty() || wsUserId.isEmpty())
        {
            return;
        }

        // The identity is stored globally before connecting; heartbeats, receipts and ACKs use it
        // as the sender.
        GlobalVarHolder.appId = appId;// 保存登录用户的AppId
        GlobalVarHolder.wsUserId = wsUserId;// 保存登录用户的名称

        // The old client is closed first, so only one connection is held.
        if (wsClient != null)
        {
            wsClient.close();
            wsClient = null;
        }

        // 创建一个新的WebSocketClient
        wsClient = new PaPhoneWebSocketClient();

        // 检测连接是否打开，没有打开才连接
        PaPhoneLog.d(TAG, "wsClient.isOpen()=" + wsClient.isOpen());
        if (!wsClient.isOpen())
        {
            wsClient.connect();
        }
    }

    /**
     * Description 断开websocket连接
     */
    public void disconnectWs()
    {
        PaPhoneLog.d(TAG, "websocket断开连接-wsClient=" + wsClient + "-state="
                + GlobalVarHolder.STEP_STATE);
        // 18 closes the send gate in send and sendMsg. reConnectWs runs through here as well, so
        // after reconnecting nothing is sent until STEP_STATE is set below 18, as sendCalloutMsg
        // and sendAnswerMsg do.
        GlobalVarHolder.STEP_STATE = 18;

        // 断开websocket连接
        if (wsClient != null)
        {
            PaPhoneLog.d(TAG, "disconnectWs--close");
            wsClient.close();
            wsClient = null;
        }

        // The send queue is told that the next message is a first one and that retrying is off.
        SendMsgQueue.getInstance().setFirstMsg(true);
        SendMsgQueue.getInstance().setNeedRetry(false);
    }

    /**
     * 断开并重新连接
     */
    public void reConnectWs()
    {
        // 先断开socket
        disconnectWs();

        // A fresh client replaces the one just closed; connectWs's argument checks are not
        // repeated here.
        wsClient = new PaPhoneWebSocketClient();

        // 检测连接是否打开，没有打开才连接
        if (!wsClient.isOpen())
        {
            wsClient.connect();
        }
    }

    /**
     * WebSocket链路是否成功建立
     *
     * @return 是否成功建立
     */
    public boolean isClientOpen()
    {
        // A missing client counts as closed, and a closed state is logged as an error.
        boolean isOpen = false;
        if (this.wsClient != null)
        {
            isOpen = this.wsClient.isOpen();
        }
        if (!isOpen)
        {
            PaPhoneLog.e(TAG, "isClientOpen--isOpen=false--wsClient=" + this.wsClient);
        }
        return isOpen;
    }

    /**
     * Description 发送消息
     *
     * @param to 接收方序号
     * @param msg 发送的消息
     */
    public void sendMessage(String to, String msg)
    {
        // Plain JSON text frame with message, from and to; unlike send, it ignores STEP_STATE and
        // is not queued.
        if (isClientOpen())
        {
            JSONObject jsonSend = new JSONObject();
            try
            {
                jsonSend.put("message", msg);
                jsonSend.put("from", GlobalVarHolder.wsUserId);
                jsonSend.put("to", to);
                wsClient.send(jsonSend.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            PaPhoneLog.i(TAG, "no connection!!");
        }
    }

    /**
     * Description 发送心跳消息
     */
    public void sendHeartbeatMsg()
    {
        // Heartbeat from the local identity; while STEP_STATE is below 3 or at 18 and above, send
        // drops it.
        Msg msg = protobufUtils.buildHeartbeatMsg(GlobalVarHolder.appId,
                GlobalVarHolder.wsUserId);
        send(msg);
    }

    /**
     * Description 转发一般消息
     *
     * @param appIdFrom 消息发送方身份
     * @param from 消息发送方id
     * @param appIdTo 消息接收方身份
     * @param to 接收方id
     * @param commonMsg 转发的消息内容
     */
    public void sendCommonMsg(String appIdFrom, String from, String appIdTo, String to,
                              String commonMsg)
    {
        PaPhoneLog.d(TAG, "sendCommonMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to);

        // Rejects a null or empty appIdFrom, an empty from or a null to before anything is sent.
        if ("".equals(appIdFrom) || appIdFrom == null || "".equals(from)
                || to == null)
        {
            PaPhoneLog.d(TAG, "sendCommonMsg--appIdFrom=" + appIdFrom + ",from=" + from
                    + "，必要参数为空不能发送");
            return;
        }
        // Trying messages, when due for a new peer, go out before the message itself.
        sendTryingMsg(appIdFrom, from, appIdTo, to);

        Msg msg = protobufUtils.buildCommonMsg(appIdFrom, from, appIdTo, to, commonMsg);
        send(msg);
    }

    /**
     * Description 发送一般消息
     *
     * @param msg 消息内容
     */
    public void sendMsg(Msg msg)
    {
        // 判断链路是否建立
        if (!isClientOpen())
        {
            return;
        }

        // Same gate as send: STEP_STATE 3 to 17 passes, while for example 2 or 18 returns
        // silently. Unlike send, the message is not added to SendMsgQueue, so no ACK is tracked
        // for it.
        if ((3 > GlobalVarHolder.STEP_STATE)
                || (GlobalVarHolder.STEP_STATE >= 18))
        {
            return;
        }

        wsClient.send(protobufUtils.msgToByteBuffer(msg));
    }

    /**
     * Description 发送一般消息
     *
     * @param msg 消息内容
     */
    private void send(Msg msg)
    {
        // 判断链路是否建立
        if (!isClientOpen())
        {
            return;
        }

        // For example, a frame is sent with STEP_STATE 5 and dropped without a log with 18 after
        // disconnectWs.
        if ((3 > GlobalVarHolder.STEP_STATE)
                || (GlobalVarHolder.STEP_STATE >= 18))
        {
            return;
        }

        // Only types accepted by verifyType are queued; the handler removes them on type 200 or an
        // error notice.
        if (ProtobufUtils.verifyType(msg.getType()))
        {
            SendMsgQueue.getInstance().add(msg);// 添加到发送消息队列
        }

        wsClient.send(protobufUtils.msgToByteBuffer(msg));
    }

    /**
     * Description 客户请求接入信息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     */
    public void sendCalloutMsg(String appIdFrom, String from, String appIdTo, String to)
    {
        PaPhoneLog.d(TAG, "sendCalloutMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to);

        // 5 is set before send, which puts STEP_STATE inside the send gate and inside the range
        // msgTypeCallout treats as busy.
        GlobalVarHolder.STEP_STATE = 5;// 呼叫状态
        Msg msg = protobufUtils.buildCalloutMsg(appIdFrom, from, appIdTo, to);
        send(msg);
    }

    /**
     * Description 发送应答消息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     * @param answer 1为接收
     */
    public void sendAnswerMsg(String appIdFrom, String from, String appIdTo, String to,
                              String answer)
    {
        PaPhoneLog.d(TAG, "sendAnswerMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to + "-"
                + answer);

        // 7 marks that this side has answered.
        GlobalVarHolder.STEP_STATE = 7;// 应答状态

        Msg msg = protobufUtils.buildAnswerMsg(appIdFrom, from, appIdTo, to, answer);
        send(msg);
        // The answer frame is sent first either way. "1" then starts a 30000 ms timeout and the
        // video call, and any other answer stops the timeout and hangs up locally.
        if (answer.equals("1"))
        {
            Timeout.startTiming(30000L, 2);

            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).startClientVideoCall();
        }
        else
        {
            Timeout.stopTiming();
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).hangup();
        }
    }

    /**
     * Description 发送准备消息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     * @param callee 被呼功能代码
     */
    public void sendReadyMsg(String appIdFrom, String from, String appIdTo, String to, String callee)
    {
        PaPhoneLog.d(TAG, "sendReadyMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to + "-"
                + callee);

        Msg msg = protobufUtils.buildReadyMsg(appIdFrom, from, appIdTo, to, callee);
        send(msg);
    }

    /**
     * Description 发送结束通话消息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     */
    public void sendEndcallMsg(String appIdFrom, String from, String appIdTo, String to)
    {
        PaPhoneLog.d(TAG, "sendEndcallMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to);

        Msg msg = protobufUtils.buildEndcallMsg(appIdFrom, from, appIdTo, to);
        send(msg);
    }

    /**
     * Description 异常消息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     * @param error 错误
     */
    public void sendErrorMsg(String appIdFrom, String from, String appIdTo, String to, String error)
    {
        PaPhoneLog.d(TAG, "sendErrorMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to + "-"
                + error);

        // The handler also uses this to tell a caller that this side is busy.
        Msg msg = protobufUtils.buildErrorMsg(appIdFrom, from, appIdTo, to, error);
        send(msg);
    }

    /**
     * Description 发送文件传输消息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     * @param fileName 文件名称
     * @param fileType 文件类型
     * @param fileMd5 文件MD5
     * @param fileData 文件流
     */
    public void sendSDKFileMsg(String appIdFrom, String from, String appIdTo, String to,
                               String fileName, String fileType, String fileMd5,
                               byte[] fileData)
    {
        // ByteString.copyFrom copies the bytes into the message. Without data, the message still
        // goes out with the file name, and type, MD5 and data passed as null.
        if (fileData != null)
        {
            Msg msg = protobufUtils.buildSDKFileMsg(appIdFrom, from, appIdTo, to,
                    fileName, fileType, fileMd5, ByteString.copyFrom(fileData));
            send(msg);
        }
        else
        {
            Msg msg = protobufUtils.buildSDKFileMsg(appIdFrom, from, appIdTo, to,
                    fileName, null, null, null);
            send(msg);
        }
    }

    /**
     * Description 发送远程消息
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     * @param data 消息内容
     */
    public void sendRemoteMsg(String appIdFrom, String from, String appIdTo, String to,
                              String data)
    {
        PaPhoneLog.d(TAG, "sendRemoteMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to + "-"
                + data);
        Msg msg = protobufUtils.buildRemoteMsg(appIdFrom, from, appIdTo, to, data);
        send(msg);
    }

    /**
     * Description 发送自定义文件消息，文件流为空时不发送
     *
     * @param appIdFrom appid
     * @param from 发送方
     * @param appIdTo appid
     * @param to 对方名称
     * @param fileName 文件名称
     * @param fileType 文件类型
     * @param fileMd5 文件MD5
     * @param fileData 文件流
     */
    public void sendCustomFileMsg(String appIdFrom, String from, String appIdTo, String to,
                               String fileName, String fileType, String fileMd5,
                               byte[] fileData)
    {
        PaPhoneLog.d(TAG, "sendCustomFileMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to + "-"
                + fileName);

        // Null fileData sends nothing.
        if (fileData != null)
        {
            Msg msg = protobufUtils.buildCustomFileMsg(appIdFrom, from, appIdTo, to,
                    fileName, fileType, fileMd5, ByteString.copyFrom(fileData));
            send(msg);
        }
    }

    /**
     * Description 发送回执消息
     *
     * @param msg 消息实体
     */
    public void sendReceiptMsg(Msg msg)
    {
        PaPhoneLog.d(TAG, "sendReceiptMsg--" + msg.getAppIdFrom() + "-" + msg.getFrom() + "-"
                + msg.getAppIdTo() + "-" + msg.getTo() + "-" + msg.getMsgId());
        // Addressed back to the original sender from the local identity, echoing the original seq,
        // time and msgId.
        Msg sendMsg = protobufUtils.buildReceiptMsg(GlobalVarHolder.appId,
                GlobalVarHolder.wsUserId, msg.getAppIdFrom(), msg.getFrom(),
                msg.getSeq(), msg.getTime(), msg.getMsgId());
        send(sendMsg);
    }

    /**
     * Description 发送回执trying
     */
    public void sendTryingMsg(String appIdFrom, String from, String appIdTo, String to)
    {
        PaPhoneLog.d(TAG, "sendTryingMsg--" + appIdFrom + "-" + from + "-" + appIdTo + "-" + to);

        // Without a target, nothing is sent and the remembered peer is kept.
        if (appIdTo == null || to == null)
        {
            return;
        }

        // 同一用户不作trying回执处理
        if ((!appIdTo.equals(currentAppidTo)) || (!to.equals(currentTo)))
        {
            // For a new peer, for example A then B, three trying messages go out and the send
            // queue's first-message flag is reset; a second message to B sends none.
            currentAppidTo = appIdTo;
            currentTo = to;
            SendMsgQueue.getInstance().setFirstMsg(true);

            for (int i = 0; i < 3; i++)
            {
                Msg sendMsg = protobufUtils.buildTryingMsg(appIdFrom, from, appIdTo, to);
                send(sendMsg);
            }
        }
    }

    /**
     * Description 发送ACK
     *
     * @param appIdTo appid
     * @param to 对方名称
     */
    public void sendAckMsg(String appIdTo, String to)
    {
        PaPhoneLog.d(TAG, "sendAckMsg--" + appIdTo + "-" + to);

        // Sent from the local identity; the handler calls this when the server sends type 201.
        Msg msg = protobufUtils.buildAckMsg(GlobalVarHolder.appId, GlobalVarHolder.wsUserId, appIdTo, to);
        send(msg);
    }
}
