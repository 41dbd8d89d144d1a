package com.pingan.pavideo.main.im;

public interface PaPhoneMsgSocketCallback {
    //msgtype
    public int WS_MSGTYPE_HEARTBEAT = 0; //heart beat request type ,just request
    /**
     * Interface fields are implicitly public static final, so these values are inlined into
     * callers at compile time.
     */
    public int WS_MSGTYPE_COMMON = 1;
    public int WS_MSGTYPE_ANSWER = 3;
    public int WS_MSGTYPE_READY = 4;
    public int WS_MSGTYPE_ENDCALL = 5;
    public int WS_MSGTYPE_ERROR = 6;
    public int WS_OFF_LINE = 7;
    /**
     * Codes must stay unique across all constants; 2 is declared out of order here.
     */
    public int WS_MSGTYPE_CALLOUT = 2;
    public int WS_MSGTYPE_SDKFILE = 8;
    public int WS_MSGTYPE_REMOTEMSG = 9;
    public int WS_MSGTYPE_CUSTOMFILE = 10;
    public int WS_MSGTYPE_SEND_FAILED = 11;

    public int WS_MSGTYPE_RECEIPT = 200; //req common receipt type, just response ,not request

    public int WS_MSGTYPE_TRYING   = 201; //have arrived the callee's mobile device
    public int WS_MSGTYPE_ACK      = 202; //receipt just for the same message


    public int WS_CALL_CONNECTED = 1001;
    public int WS_CALL_INCOMING = 1002;
    public int WS_MSGTYPE_AUTH = 1003;
    public int WS_MSGTYPE_CLOSE = 1004;
    public int WS_TAKEPHOTO = 1005;//远程拍照和长连接推送到消息类型



    public void msgCallback(int type, Object obj);
}
