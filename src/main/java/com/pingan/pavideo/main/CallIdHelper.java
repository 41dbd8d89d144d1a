/*
 * Keeps a process-wide list of CallIdBean records, reached through the lazily created singleton
 * from getInstence. Callers add beans or raw ids, and ids of zero or below are refused. They then
 * look records up by int or by decimal string to read the remote extension number or to attach a
 * remote SurfaceView. Each lookup is a linear scan that usually stops at the first bean with a
 * matching id, and the list accepts duplicate ids. setCallIdList can replace the list or set it to
 * null, so most methods check for null first.
 */
package com.pingan.pavideo.main;

import android.view.SurfaceView;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.bean.CallIdBean;

import java.util.ArrayList;
import java.util.List;

public class CallIdHelper {

	private static CallIdHelper callIdHelper = null;

	/**
	 * Backing list. It may hold several beans with the same id and can be swapped or set to null
	 * through setCallIdList.
	 */
	private List<CallIdBean> callIdList = new ArrayList<CallIdBean>();

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static CallIdHelper getInstence() {
		if (callIdHelper == null) {
			callIdHelper = new CallIdHelper();
		}
		return callIdHelper;
	}

	/**
	 * Returns the live list itself, so changes made by the caller show up in every lookup.
	 */
	public List<CallIdBean> getCallIdList() {
		return callIdList;
	}
	/**
	 * Unlike the other methods, this one does not guard against a null list.
	 */
	public boolean contains(int callId) {
		for (int i=0; i<callIdList.size(); i++) {
			if (callId == callIdList.get(i).getCallid()) {
				return true;
			}
		}
		return false;
	}
	
	public void setCallIdList(List<CallIdBean> callIdList) {
		this.callIdList = callIdList;
	}

	public int size() {
		return (null == callIdList) ? 0 : callIdList.size();
	}

	/**
	 * Recreates the list if it was set to null, then wraps a positive id in a new bean. An id of 0
	 * or -3 returns false and adds nothing, and duplicate ids are not checked.
	 */
	public boolean add(int callId) {
		if (null == callIdList) {
			callIdList = new ArrayList<CallIdBean>();
		}
		if (callId <= 0) {
			return false;
		} else {
			return callIdList.add(new CallIdBean(callId));
		}
	}

	public boolean add(CallIdBean callIdBean) {
		if (null == callIdList) {
			callIdList = new ArrayList<CallIdBean>();
		}
		if (callIdBean.getCallid() <= 0) {
			return false;
		} else {
			return callIdList.add(callIdBean);
		}
	}

	/**
	 * A null or empty list returns null; otherwise the list is indexed directly, so an index
	 * outside 0..size()-1 throws.
	 */
	public CallIdBean get(int index) {
		if (null == callIdList || callIdList.isEmpty()) {
			return null;
		}
		return callIdList.get(index);
	}

	public boolean addAll(ArrayList<CallIdBean> list) {
		if (null == list || list.isEmpty()) {
			return false;
		}
		if (null == callIdList) {
			callIdList = new ArrayList<CallIdBean>();
		}
		return callIdList.addAll(list);
	}

	public boolean remove(CallIdBean callIdBean) {
		if (null == callIdList || callIdList.isEmpty()) {
			return false;
		}
		return callIdList.remove(callIdBean);
	}

	/**
	 * Removes only the first bean with this id and returns at once, so the for-each loop never
	 * continues over a list it has just changed.
	 */
	public boolean remove(int callId) {
		if (null == callIdList || callIdList.isEmpty()) {
			return false;
		}
		for (CallIdBean tmp : callIdList) {
			if (tmp.getCallid() == callId) {
				return callIdList.remove(tmp);
			}
		}
		return false;
	}

	public void clear() {
		if (null != callIdList) {
			callIdList.clear();
		}
	}

	public CallIdBean findCallIdBean(int callid) {
		if (null == callIdList || callIdList.isEmpty() || callid <= 0) {
			return null;
		}
		for (CallIdBean callIdBean : callIdList) {
			if (callIdBean.getCallid() == callid) {
				return callIdBean;
			}
		}
		return null;
	}

	/**
	 * Parses the text as a decimal int. Text such as "abc" returns null, and so does "0". Unlike
	 * the int overload, a negative string such as "-5" is still searched.
	 */
	public CallIdBean findCallIdBean(String callid) {
		if (null == callIdList || callIdList.isEmpty() || callid == null) {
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

		for (CallIdBean callIdBean : callIdList) {
			if (callIdBean.getCallid() == callidInt) {
				return callIdBean;
			}
		}
		return null;
	}

	/**
	 * With HaveSame true, the first bean with this id gets the view even if another bean already
	 * shows it. With HaveSame false, the call returns false as soon as any bean, the target
	 * included, already holds this exact view instance, compared by reference. Otherwise the last
	 * bean with the id gets the view.
	 */
	public boolean bindSvRemote(int callId, SurfaceView svRemote,
			boolean HaveSame) {
		if (null == callIdList || callIdList.isEmpty()) {
			return false;
		}
		if (HaveSame) {
			for (CallIdBean callIdBean : callIdList) {
				if (callIdBean.getCallid() == callId) {
					callIdBean.setSvRemote(svRemote);
					return true;
				}
			}
			return false;
		} else {
			CallIdBean tmpCallIdBean = null;
			for (CallIdBean callIdBean : callIdList) {
				if (callIdBean.getCallid() == callId) {
					tmpCallIdBean = callIdBean;
				}

				if (callIdBean.getSvRemote() == svRemote) {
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

	public String getExtensionNumByCallid(int callId) {
		String extensionNumRemote = null;
		if (null == callIdList || callIdList.isEmpty() || callId <= 0) {
			return extensionNumRemote;
		}
		for (CallIdBean callIdBean : callIdList) {
			if (callIdBean.getCallid() == callId) {
				return callIdBean.getExtensionNumRemote();
			}
		}
		return extensionNumRemote;
	}

	/**
	 * Uses the same parsing rules as findCallIdBean(String) and returns the extension number of
	 * the first bean whose id matches.
	 */
	public String getExtensionNumByCallid(String callid) {
		String extensionNumRemote = null;
		if (null == callIdList || callIdList.isEmpty() || callid == null) {
			return extensionNumRemote;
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

		for (CallIdBean callIdBean : callIdList) {
			if (callIdBean.getCallid() == callidInt) {
				return callIdBean.getExtensionNumRemote();
			}
		}
		return extensionNumRemote;
	}

	/**
	 * Logs the list through its toString; a null list logs a fixed marker instead.
	 */
	public void printList() {
		if ((null == callIdHelper) || (callIdList == null)) {
			PaPhoneLog.d("callIdList", "callIdList=null");
			return;
		}
		PaPhoneLog.d("callIdList", "callIdList=" + callIdList.toString());
	}
}
