/*
 * Keeps process-wide CallIdBean records in a HashMap keyed by call id, reached through the lazily
 * created singleton from getInstence. Because the id is the key, putting a bean whose id is
 * already present replaces the earlier bean, and lookups are direct map reads rather than scans.
 * put never stores ids of zero or below. setcallIdMap can replace the map or set it to null, so
 * methods recreate or check the map before using it.
 */
package com.pingan.pavideo.main;

import android.view.SurfaceView;

import com.pingan.pavideo.main.bean.CallIdBean;

import java.util.HashMap;
import java.util.Map;

public class CallIdHelper2 {

	private static CallIdHelper2 callIdHelper = null;

	private Map<Integer, CallIdBean> callIdMap = new HashMap<Integer, CallIdBean>();

	public static CallIdHelper2 getInstence() {
		if (callIdHelper == null) {
			callIdHelper = new CallIdHelper2();
		}
		return callIdHelper;
	}

	public Map<Integer, CallIdBean> getCallIdMap() {
		return callIdMap;
	}

	public void setcallIdMap(Map<Integer, CallIdBean> callIdList) {
		this.callIdMap = callIdList;
	}

	public int size() {
		return (null == callIdMap) ? 0 : callIdMap.size();
	}

	public void put(int callId) {
		if (null == callIdMap) {
			callIdMap = new HashMap<Integer, CallIdBean>();
		}
		if (callId <= 0) {
			return;
		} else {
			callIdMap.put(callId, new CallIdBean(callId));
			return;
		}
	}

	public void put(CallIdBean callIdBean) {
		if (null == callIdMap) {
			callIdMap = new HashMap<Integer, CallIdBean>();
		}
		if (callIdBean.getCallid() <= 0) {
			return;
		} else {
			callIdMap.put(callIdBean.getCallid(), callIdBean);
			return;
		}
	}

	/**
	 * Unlike findCallIdBean(int), this does not reject non-positive ids; put never stores such
	 * keys, but addAll can.
	 */
	public CallIdBean get(int callId) {
		if (null == callIdMap || callIdMap.isEmpty()) {
			return null;
		}
		return callIdMap.get(callId);
	}

	/**
	 * Copies every entry as given, overwriting existing keys and skipping the positive-id check
	 * that put applies.
	 */
	public void addAll(Map<Integer, CallIdBean> map) {
		if (null == map || map.isEmpty()) {
			return;
		}
		if (null == callIdMap) {
			callIdMap = new HashMap<Integer, CallIdBean>();
		}
		callIdMap.putAll(map);
		return;
	}

	/**
	 * Removes by the bean's id, so whatever bean is stored under that id goes, not only this
	 * instance.
	 */
	public void remove(CallIdBean callIdBean) {
		if (null == callIdMap || callIdMap.isEmpty()) {
			return;
		}
		callIdMap.remove(Integer.valueOf(callIdBean.getCallid()));
		return;
	}

	public void remove(int callId) {
		if (null == callIdMap || callIdMap.isEmpty()) {
			return;
		}
		callIdMap.remove(Integer.valueOf(callId));
		return;
	}

	public void clear() {
		if (null != callIdMap) {
			callIdMap.clear();
		}
	}

	public CallIdBean findCallIdBean(int callid) {
		if (null == callIdMap || callIdMap.isEmpty() || callid <= 0) {
			return null;
		}
		return callIdMap.get(callid);
	}

	/**
	 * Parses decimal text. Bad text or "0" returns null, while negative numbers are still looked
	 * up.
	 */
	public CallIdBean findCallIdBean(String callid) {
		if (null == callIdMap || callIdMap.isEmpty() || callid == null) {
			return null;
		}
		int callidInt = 0;
		try {
			callidInt = Integer.parseInt(callid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		if (callidInt == 0) {
			return null;
		}

		return callIdMap.get(callidInt);
	}

	// 同一个通道ID被设置多次，并返回false
	// 1. 确认当前的callId没有被设置进SV
	// 2. 当前的callId没有被设置，却要设置进一个已被设置过的SV上
	public boolean bindSvRemote(int callId, SurfaceView svRemote) {
		if (null == callIdMap || callIdMap.isEmpty()) {
			return false;
		}
		// The loop visits every entry even after the id is found, because any bean that already
		// holds the same view instance, compared by reference, makes the call fail. Since keys are
		// unique, at most one entry matches callId.
		CallIdBean tmpCallIdBean = null;
		for (Integer callIdElement : callIdMap.keySet()) {// 遍历所有的callID
			if (callIdElement == callId) {// 当前的callId存在
				tmpCallIdBean = callIdMap.get(callId);// 存下被设置过callID的<K,V>
			}
			if (callIdMap.get(callIdElement).getSvRemote() == svRemote) {// 要设置的SV已被使用
				return false;
			}
		}
		if (tmpCallIdBean != null) {
			tmpCallIdBean.setSvRemote(svRemote);
			return true;
		}
		return false;
	}
}
