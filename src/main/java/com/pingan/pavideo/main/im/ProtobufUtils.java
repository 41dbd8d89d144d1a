package com.pingan.pavideo.main.im;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity;

import java.nio.ByteBuffer;

/**
 * proto 相关的工具类
 */
public class ProtobufUtils {

	/**
	 * Written into the ver field of every message built here; ReceiveMsgQueue refuses incoming
	 * messages whose ver is below 1.
	 */
	private final int protoVer = 2;

	public ProtobufUtils(){

	}

	/**
	 * 构建心跳请求的model
	 * @param appIdFrom
	 * @param fromUserId
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildHeartbeatMsg(String appIdFrom, String fromUserId) {
		// Type 0 uses the literal "Server" as both receiving app and user. buildMsgModel skips its
		// debug log for this type, so heartbeats leave no log line.
		return buildMsgModel(appIdFrom, fromUserId, "Server", "Server", 0, null);
	}

	/**
	 * 构建common类型的model
	 * @param appIdFrom 发送方的appId
	 * @param fromUserId 发送方 的userId
	 * @param appIdTo 接收方的appId
	 * @param toUserId 接收放的userId
	 * @param data 需要发送的信息
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildCommonMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data) {

		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 1, data);
	}

	/**
	 * 构建Call类型的model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildCalloutMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId) {
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 2, null);
	}

	/**
	 * 构建Answer类型的model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param data 消息内容
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildAnswerMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data) {
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 3, data);
	}

	/**
	 * 构建Ready类型的Model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param data 消息内容
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildReadyMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data) {
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 4, data);
	}

	/**
	 * 构建EndCall类型的Model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildEndcallMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId) {
		// Type 5 always carries the fixed data string "endcall", while the call message carries no
		// data.
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 5, "endcall");
	}

	/**
	 * 构建 Error类型的 Model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param data 消息内容
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildErrorMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data) {
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 6, data);
	}

	/**
	 * 构建一个基本的 model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param type
	 * @param data
	 * @return
	 */
	private PaPhoneMsgEntity.Msg buildMsgModel(String appIdFrom, String fromUserId, String appIdTo, String toUserId, int type, String data) {
		// Stays null if any step throws, for example when an id argument is null, because
		// generated protobuf setters reject null strings; callers must handle a null result.
		PaPhoneMsgEntity.Msg msg = null;
		try {

			final long currentTimeMillis = System.currentTimeMillis();

			// Every message built here takes the next value of the shared sequence counter, so
			// heartbeats advance it too. Time, seq, sender and receiver together identify a
			// message in both retry queues.
			msg = PaPhoneMsgEntity.Msg.newBuilder()
					.setType(type)
					.setSeq(++ PaPhoneWebSocketClient.seqCount)
					.setAppIdFrom(appIdFrom)
					.setAppIdTo(appIdTo)
					.setFrom(fromUserId)
					.setTo(toUserId)
					.setVer(protoVer)
					.setTime(currentTimeMillis)
					.build();

			if(type!=0){
				PaPhoneLog.d("buildMsgModel", "time="+currentTimeMillis+"|fromUserId=" + fromUserId + "|toUserId=" + toUserId + "|typ=" + type +"|appIdFrom=" + appIdFrom + "|appIdTo=" + appIdTo + "|seq=" + PaPhoneWebSocketClient.seqCount+ "|ver="+protoVer);
			}

			// Data is set in a second pass because it is optional, and passing null to the setter
			// would throw.
			if(null != data) {
				msg = PaPhoneMsgEntity.Msg.newBuilder(msg).setData(data).build();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return msg;
	}
	/**
	 * 构建带文件的 model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param type
	 * @param data
	 * @return
	 */
	private PaPhoneMsgEntity.Msg buildFileMsgModel(String appIdFrom, String fromUserId, String appIdTo, String toUserId, int type, String data,String fileType,String fileName,ByteString fileData) {
		PaPhoneMsgEntity.Msg msg = null;
		try {

			// The base message takes a sequence number before the file part is attached.
			msg = buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, type, data);

			// The file part is attached only when file bytes are given; type and name are optional
			// inside it.
			if(null != fileData) {
				PaPhoneMsgEntity.Msg.ProtoFile.Builder builder = PaPhoneMsgEntity.Msg.ProtoFile.newBuilder();
				if(null != fileType){
					builder.setType(fileType);
				}
				if(null!=fileName){
					builder.setName(fileName);
				}
				if(null!=fileData){
					builder.setData(fileData);
				}
				msg = PaPhoneMsgEntity.Msg.newBuilder(msg).setPFile(builder).build();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * 构建ACK类信息的model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param seq 消息序列
	 * @param time 消息时间
	 * @param msgId 消息Id
	 * @return
	 */
	private PaPhoneMsgEntity.Msg buildReceiptModel(String appIdFrom, String fromUserId, String appIdTo, String toUserId, int type, int seq,long time,String msgId)
	{
		// Seq and time come from the caller, not from the counter or the clock. The receipt
		// repeats the identity of the message it confirms and does not advance the shared
		// sequence.
		PaPhoneMsgEntity.Msg msg = null;
		try {

			msg = PaPhoneMsgEntity.Msg.newBuilder()
					.setType(type)
					.setSeq(seq)
					.setAppIdFrom(appIdFrom)
					.setFrom(fromUserId)
					.setTo(toUserId)
					.setVer(protoVer)
					.setTime(time)
					.build();

			PaPhoneLog.d("buildReceiptModel", "fromUserId=" + fromUserId + "|toUserId=" + toUserId + "|typ=" + type+"|appIdFrom=" + appIdFrom + "|appIdTo=" + appIdTo + "|seq=" + seq);

			// The receiving app id and msgId are optional here; an empty msgId is treated like
			// null.
			if(null != appIdTo) {
				msg = PaPhoneMsgEntity.Msg.newBuilder(msg).setAppIdTo(appIdTo).build();
			}

			if(null!=msgId && !"".equals(msgId)) {
				msg = PaPhoneMsgEntity.Msg.newBuilder(msg).setMsgId(msgId).build();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 将 model 转化成字节  byteBuffer
	 * @param msg
	 * @return
	 */
	public ByteBuffer msgToByteBuffer(PaPhoneMsgEntity.Msg msg){
		// Returns a read-only view. A null message gives null instead of an exception.
		return msg==null?null:msg.toByteString().asReadOnlyByteBuffer();
	}

	/**
	 * 将 model 转换成 byte【】
	 * @param msg
	 * @return
	 */
	public byte[] msgToByteArray(PaPhoneMsgEntity.Msg msg){
		return msg==null?null:msg.toByteArray();
	}

	/**
	 * 将字节转化成 model
	 * @param buffer
	 * @return
	 */
	public PaPhoneMsgEntity.Msg parseFromByteBuffer(ByteBuffer buffer){
		PaPhoneMsgEntity.Msg msg = null;
		try {
			// Malformed bytes are logged and yield null.
			msg = PaPhoneMsgEntity.Msg.parseFrom(buffer);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 得到 model的类型
	 * @param msg
	 * @return
	 */
	public static int getType(PaPhoneMsgEntity.Msg msg){
		// Throws NullPointerException for a null message.
		return msg.getType();
	}

	/**
	 * 验证 类型是否正确
	 * @param type
	 * @return
	 */
	public static boolean verifyType(int type){
		boolean flag = true;
		// Rejects heartbeat (0), error (6), 7, and the receipt types 200, 201 and 202. Any other
		// value passes, including unknown ones.
		if(type == 0 ||  type == 200 || type == 6) return false;
		if(type == 201 || type == 202) return false;
		if(type == 7) return false;
		return flag;
	}

	//8
	/**
	 * sdk fileMsg
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildSDKFileMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data,String fileType,String fileName,ByteString fileData){
		return buildFileMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 8, data,fileType,fileName,fileData);
	}

	//9
	/**
	 * 构建remote类型的model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @param data
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildRemoteMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data){
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 9, data);
	}


	//10
	/**
	 * 构建自定义文件类型的model
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @return
	 */
	public PaPhoneMsgEntity.Msg buildCustomFileMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId, String data,String fileType,String fileName,ByteString fileData){
		return buildFileMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 10, data,fileType,fileName,fileData);
	}


	//200
	/**
	 * sdk ACK msg
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @return 服务器ACK
	 */
	public PaPhoneMsgEntity.Msg buildReceiptMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId,int seq,long time,String msgId ){
		return buildReceiptModel(appIdFrom, fromUserId, appIdTo, toUserId,200, seq,time,msgId);
	}

	//201
	/**
	 * sdk ACK msg
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @return Trying
	 */
	public PaPhoneMsgEntity.Msg buildTryingMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId){
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 201, null);
	}

	//202
	/**
	 * sdk ACK msg
	 * @param appIdFrom
	 * @param fromUserId
	 * @param appIdTo
	 * @param toUserId
	 * @return ACK
	 */
	public PaPhoneMsgEntity.Msg buildAckMsg(String appIdFrom, String fromUserId, String appIdTo, String toUserId){
		return buildMsgModel(appIdFrom, fromUserId, appIdTo, toUserId, 202, null);
	}
}
