package com.sollenex.android.message;

import android.text.TextUtils;

import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;

/**
 * The line shown for a system message (type 7) in a chat: the server's text, else the summary,
 * else the group's name.
 */
public class MessageSummaryFormatter {

    public static String format(BizMessage message, TalkManager talkManager) {
        if (!TextUtils.isEmpty(message.getText())) {
            return message.getText();
        }
        if (!TextUtils.isEmpty(message.getSummary())) {
            return message.getSummary();
        }
        IMGroup group = message.isGroup() ? talkManager.getGroup(message.getTaldId()) : null;
        return group != null ? group.getName() : "";
    }

}
