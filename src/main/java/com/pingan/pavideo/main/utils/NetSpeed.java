/*
 * Measures the bytes or packets received by this app's UID in each one-second interval and posts
 * each value to a caller-supplied Handler as a message with what = 1 and the value in arg1. One
 * shared instance keeps the previous counter readings in preRxBytes and preRxPkg. Each getNetSpeed
 * or getNetPkg call returns the difference from the last reading and then replaces that reading.
 * The speed and packet modes share a single Timer, so starting one mode stops the other.
 */
package com.pingan.pavideo.main.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.pingan.pavideo.crash.utils.PaPhoneLog;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeed {
	private final static String TAG = "NetSpeed";
	private long preRxBytes = 0;
	private Timer mTimer = null;
	private Context mContext;
	private Handler mHandler;
	long preRxPkg;

    private static NetSpeed mNetSpeed;

    private NetSpeed(Context context, Handler mHander) {
		mContext = context;
		this.mHandler = mHander;
	}
    /**
     * Creates the instance on the first call and replaces its Context and Handler on every call,
     * so later timer ticks go to the most recently passed Handler.
     */
    public static NetSpeed getInstant(Context context, Handler mHander) {
        if (mNetSpeed == null) {
            mNetSpeed = new NetSpeed(context, mHander);
        }
        mNetSpeed.mContext = context;
        mNetSpeed.mHandler = mHander;
        return mNetSpeed;
    }
    private long getNetworkRxBytes() {
		int currentUid = getUid();
		PaPhoneLog.i(TAG, "currentUid =" + currentUid);
		// getUid returns -1 when the package lookup fails, and the method then reports 0 bytes.
		if (currentUid < 0)
			return 0;
		long GetUidRxBytes = TrafficStats.getUidRxBytes(currentUid);// 获取UID 的Rx bytes
		// TrafficStats returns -1 when per-UID statistics are unavailable; the device-wide total
		// is used instead, so the figure then includes traffic of other apps.
		if (GetUidRxBytes == -1) {
			PaPhoneLog.i(TAG, "getUidRxBytes fail !!!");
			GetUidRxBytes = TrafficStats.getTotalRxBytes();
		}
		return GetUidRxBytes;
	}
	public int getNetSpeed() {
		long curRxBytes = getNetworkRxBytes();
		System.out.println("curRxBytes="+curRxBytes+",,,,preRxBytes="+preRxBytes);
		long bytes = curRxBytes - preRxBytes;
		preRxBytes = curRxBytes;
		// Rounds the byte delta to the nearest kilobyte: 1,536 bytes gives floor(1.5 + 0.5) = 2,
		// and 1,535 gives 1. The timer calls this once per second, so the result is KB/s.
		int kb = (int) Math.floor(bytes / 1024.0 + 0.5);
		return kb;
	}
	@SuppressLint("NewApi")
	public int getNetPkg() {
		int currentUid = getUid();
		long curRxPkg = TrafficStats.getUidRxPackets(currentUid);//获取通过UID的数据包数量
		System.out.println("curRxPkg="+curRxPkg+",,,,preRxPkg="+preRxPkg);
		long bytes = curRxPkg - preRxPkg;
		preRxPkg = curRxPkg;
		return (int)bytes;
	}
	public void startCalculateNetSpeed() {
		// Seeding the previous reading makes the first tick report only the traffic of the first
		// second, not the total since boot.
		preRxBytes = getNetworkRxBytes();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimer == null) {
			mTimer = new Timer();
			// Delay of 1000 ms, then a period of 1000 ms with fixed-delay scheduling, so a late
			// tick shifts later ones instead of triggering catch-up runs.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = getNetSpeed();
					mHandler.sendMessage(msg);// 更新界面
				}
			}, 1000, 1000);

		}
	}
	public void startCalculateNetPkg() {
		// Called only to store the current packet count in preRxPkg; the delta it returns is
		// discarded for the same seeding reason.
		getNetPkg();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = getNetPkg();
					mHandler.sendMessage(msg);// 更新界面
				}
			}, 1000, 1000);

		}
	}
	public void stopCalculateNetSpeed() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Resolves this app's Linux UID from its own package info, returning -1 if the package name is
	 * not found.
	 */
	private int getUid() {
		int uid = -1;
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(
					mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}
}
