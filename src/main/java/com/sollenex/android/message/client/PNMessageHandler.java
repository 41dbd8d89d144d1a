/*
 * Reacts to a pushed notice by asking AppDataRefresher to refresh the primary data; the notice's
 * type and text are not read.
 */
package com.sollenex.android.message.client;

import android.content.Context;

import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.message.model.PNMessage;

/**
 * 处理系统推送的提醒（@我、评论、私信、关注等）：这些都改变用户的提醒数，所以重新取提醒数据。
 */
public class PNMessageHandler {

    private Context context;

    public PNMessageHandler(Context context) {
        this.context = context;
    }

    public void handleMessage(PNMessage message) {
        // A null message triggers no refresh.
        if (message == null) {
            return;
        }
        AppDataRefresher.getInstance().refreshPrimary();
    }

}
