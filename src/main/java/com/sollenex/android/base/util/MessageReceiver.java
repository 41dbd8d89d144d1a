/*
 * Callback that WeakMessageHandler passes each message it handles to.
 */
package com.sollenex.android.base.util;

import android.os.Message;

public interface MessageReceiver {

	void handleMsg(Message msg);

}
