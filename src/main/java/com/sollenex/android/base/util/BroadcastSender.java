/*
 * Wraps objects in Intents and sends them through LocalBroadcastManager, so only receivers
 * registered in this process get them. Each call builds a fresh Intent and stores the payload
 * under a fixed or caller-given extra name.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.community.model.Talk;

import java.util.ArrayList;

public class BroadcastSender {
	
	public static void sendTalkStateBroadcast(LocalBroadcastManager lbm,  Talk t) {
		Intent intent=new Intent("com.sollenex.android.action.setTalkState");
		intent.putExtra("extra_talk", t);
		lbm.sendBroadcast(intent);
	}

	public static void sendParcelableBroadcast(Context ctx, String intentstr, String extraName, Parcelable p) {
		Intent intent = new Intent(intentstr);
		if (p != null) {
			intent.putExtra(extraName, p);
		}
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	
	/**
	 * Puts the single object in a one-element list for receivers that read a parcelable list
	 * extra. A null object still sends the action, just with no extra.
	 */
	public static void sendParcelableListBroadcast(Context ctx, String intentstr, String extraName, Parcelable p) {
		Intent intent = new Intent(intentstr);
		if (p != null) {
			ArrayList list = new ArrayList();
			list.add(p);
			intent.putParcelableArrayListExtra(extraName, list);
		}
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

}
