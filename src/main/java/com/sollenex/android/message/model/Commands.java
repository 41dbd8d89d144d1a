/*
 * Builds platform Command objects for the message service, here the read mark from a reader id to
 * a talk.
 */
package com.sollenex.android.message.model;

import com.zalrino.messageplatform.io.Command;

/**
 * 构造发给消息服务的命令
 */
public class Commands {

    /**
     * 标记与 talkId 的会话已读
     */
    public static Command read(long fromId, long talkId, boolean isGroup) {
        // toId together with toGroup identifies the talk.
        Command.Read read = new Command.Read();
        read.setFromId(fromId);
        read.setToId(talkId);
        read.setToGroup(isGroup);
        return read;
    }
}
