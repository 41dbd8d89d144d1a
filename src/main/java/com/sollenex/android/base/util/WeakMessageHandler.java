/*
 * A Handler that forwards messages to a MessageReceiver held only weakly, so queued messages do
 * not keep the receiver alive. Once the receiver is collected, its messages are dropped.
 */
package com.sollenex.android.base.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler<T extends MessageReceiver> extends Handler {

	private WeakReference<T> target;

	public WeakMessageHandler(T r) {
		this.target = new WeakReference<T>(r);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = target.get();
		if (t == null) {
			return;
		}

		t.handleMsg(msg);
	}
}
