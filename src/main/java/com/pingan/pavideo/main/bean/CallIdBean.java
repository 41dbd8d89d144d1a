/*
 * Holds the state of one call as a mutable bean: the SDK call id, two integer type codes, a step
 * value, an optional remote SurfaceView and the remote extension number. Each overloaded
 * constructor fills a different subset of these fields. Any field a constructor skips stays at 0
 * or null until its setter is called.
 */
package com.pingan.pavideo.main.bean;

import android.view.SurfaceView;

/**
 * @desp call相关的数据bean
 */

public class CallIdBean {
	private int callid;//sdk callid
	private int type;  //call type
	private int step;
	private int callType;
	private SurfaceView svRemote;
	private String extensionNumRemote;
	/**
	 * This is the only constructor that sets extensionNumRemote, and it leaves svRemote null.
	 */
	public CallIdBean(int callid, int type, int step, int callType, String extensionNumRemote) {
		super();
		this.callid = callid;
		this.type = type;
		this.step = step;
		this.callType = callType;
		this.extensionNumRemote = extensionNumRemote;
	}
	/**
	 * Leaves every int at 0 and both references null, so callid is 0 until setCallid is called.
	 */
	public CallIdBean() {
		super();
	}
	public CallIdBean(int callid) {
		super();
		this.callid = callid;
	}
	public CallIdBean(int callid, int type) {
		super();
		this.callid = callid;
		this.type = type;
	}
	public CallIdBean(int callid, int type, int callType) {
		super();
		this.callid = callid;
		this.type = type;
		this.callType = callType;
	}
	public CallIdBean(int callid, int type, int step, int callType) {
		super();
		this.callType = callType;
		this.callid = callid;
		this.type = type;
		this.step = step;
	}
	/**
	 * This is the only constructor that sets svRemote, and it leaves extensionNumRemote null.
	 */
	public CallIdBean(int callid, int type, int step, int callType,
			SurfaceView svRemote) {
		super();
		this.callid = callid;
		this.type = type;
		this.step = step;
		this.callType = callType;
		this.svRemote = svRemote;
	}
	public int getCallid() {
		return callid;
	}
	public void setCallid(int callid) {
		this.callid = callid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getCallType() {
		return callType;
	}
	public void setCallType(int callType) {
		this.callType = callType;
	}
	public SurfaceView getSvRemote() {
		return svRemote;
	}
	public void setSvRemote(SurfaceView svRemote) {
		this.svRemote = svRemote;
	}
	public String getExtensionNumRemote() {
		return extensionNumRemote;
	}
	public void setExtensionNumRemote(String extensionNumRemote) {
		this.extensionNumRemote = extensionNumRemote;
	}
	@Override
	public String toString() {
		// svRemote is printed through the view's own toString, and extensionNumRemote is wrapped
		// in single quotes, so a missing number shows as 'null'.
		return "CallIdBean{callid=" + callid + ", type=" + type + ", step="
				+ step + ", callType=" + callType + ", svRemote=" + svRemote
				+ ", extensionNumRemote='" + extensionNumRemote + "'}";
	}


}
