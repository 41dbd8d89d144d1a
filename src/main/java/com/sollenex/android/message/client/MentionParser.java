package com.sollenex.android.message.client;

import com.zalrino.messageplatform.data.SystemEvent;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.message.TalkManager;

import java.util.HashSet;
import java.util.Set;

/**
 * A system message (type 7) names users through its event's participants. Returns the ids of
 * those not stored yet, which must be fetched before the message can be shown.
 */
public class MentionParser {

    public static Set<Long> parseMentions(TalkManager talkManager, BizMessage message) {
        SystemEvent event = message.getSystemEvent();
        if (event == null || event.getParticipantsIds() == null) {
            return new HashSet<Long>();
        }
        Set<Long> ids = new HashSet<Long>(event.getParticipantsIds());
        return new HashSet<Long>(talkManager.findMissingUserIds(ids).toList());
    }

}
