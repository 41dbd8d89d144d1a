package com.sollenex.android.common.service;

import android.app.Activity;

import com.sollenex.android.base.util.ToastUtil;

/**
 * Customer service chat. The chat SDK is not part of this build, so no account is a service
 * account and a chat cannot be opened; the user is told so.
 */
public class QiyuService {

    public static boolean isServiceAccount(String nickname) {
        return false;
    }

    public static String getServiceName(String nickname) {
        return nickname;
    }

    /**
     * Returns whether a chat was opened.
     */
    public static boolean openChat(Activity activity, String name) {
        ToastUtil.show("在线客服暂不可用");
        return false;
    }

    public static void startChat(Activity activity) {
        openChat(activity, null);
    }
}
