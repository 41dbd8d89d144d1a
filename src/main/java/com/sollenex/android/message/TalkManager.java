package com.sollenex.android.message;

import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.v2.base.api.BizMessageStore;
import com.sollenex.android.v2.base.api.IMGroupStore;
import com.sollenex.android.v2.base.api.TalkStore;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * 会话管理：群组缓存、消息入库后的会话更新、已读与未读数。
 * Talks, groups and messages live in the stores; groups are also kept here in memory.
 */
public class TalkManager {

    private static TalkManager instance;

    private final Map<Long, IMGroup> groups = new HashMap<>();

    private TalkManager() {
    }

    public static synchronized TalkManager getInstance() {
        if (instance == null) {
            instance = new TalkManager();
        }
        return instance;
    }

    /**
     * Drops the in-memory group cache, so groups are read from the store again.
     */
    public static synchronized void refresh() {
        instance = null;
    }

    public synchronized IMGroup getGroup(long id) {
        IMGroup group = groups.get(id);
        if (group == null) {
            group = IMGroupStore.getInstance().findById(id);
            if (group != null) {
                groups.put(id, group);
            }
        }
        return group;
    }

    public synchronized void saveGroup(IMGroup group) {
        IMGroupStore.getInstance().saveGroup(group);
        groups.put(group.getId(), group);
    }

    public synchronized void saveGroups(List<IMGroup> groupList) {
        IMGroupStore.getInstance().saveGroups(groupList);
        for (IMGroup group : groupList) {
            groups.put(group.getId(), group);
        }
    }

    /**
     * Stores messages sent from this device and moves their talks forward.
     */
    public void saveMessages(List<BizMessage> messages) {
        for (BizMessage message : messages) {
            BizMessageStore.getInstance().saveMessage(message);
        }
        updateTalksWithMessages(messages);
    }

    public Stream<Long> findMissingGroupIds(Set<Long> ids) {
        return ids.stream().filter(id -> getGroup(id) == null);
    }

    public Stream<Long> findMissingUserIds(Set<Long> ids) {
        return ids.stream().filter(id -> UserStore.getInstance().findById(id) == null);
    }

    /**
     * Each message becomes its talk's summary and last time, and a message from someone else adds
     * one unread. A talk that does not exist yet is made active.
     */
    public void updateTalksWithMessages(List<BizMessage> messages) {
        long myId = UserSession.getInstance().getUserId();
        for (BizMessage message : messages) {
            Talk talk = TalkStore.getInstance().findTalkByMessage(message);
            if (talk == null) {
                talk = new Talk();
                talk.setId(message.getTaldId());
                talk.setGroup(message.isGroup());
                talk.setCollapsed(false);
            }
            talk.setActive(true);
            talk.setSummary(message.getSummary() != null ? message.getSummary() : message.getText());
            talk.setLastTime(message.getCreatedAt());
            if (!message.isByMyself(myId) && message.getType() != 7) {
                talk.setUnread(talk.getUnread() + 1);
            }
            TalkStore.getInstance().saveTalk(talk);
        }
    }

    /**
     * The lists are parallel: the talk ids, whether each is a group, and the time up to which the
     * other side has read it.
     */
    public void updateReadTimestamps(List<Long> ids, List<Boolean> toTypes, List<Long> lastReadIds) {
        updateReadTimestampArrays(ids.toArray(new Long[ids.size()]),
                toTypes.toArray(new Boolean[toTypes.size()]),
                lastReadIds.toArray(new Long[lastReadIds.size()]));
    }

    /**
     * A read time below zero means "now".
     */
    public void updateReadTimestampArrays(Long[] ids, Boolean[] toTypes, Long[] lastReadIds) {
        for (int i = 0; i < ids.length; i++) {
            Talk talk = TalkStore.getInstance().findTalk(ids[i], toTypes[i]);
            if (talk == null) {
                continue;
            }
            long time = lastReadIds[i] < 0 ? System.currentTimeMillis() : lastReadIds[i];
            talk.setTargetReadAt(new Date(time));
            TalkStore.getInstance().saveTalk(talk);
        }
    }

    public void markTalkRead(Long id, Boolean isGroup) {
        saveGroupRead(id, isGroup);
    }

    public void saveGroupRead(long id, boolean isGroup) {
        Talk talk = TalkStore.getInstance().findTalk(id, isGroup);
        if (talk != null) {
            talk.setUnread(0);
            talk.setReadAt(new Date());
            TalkStore.getInstance().saveTalk(talk);
        }
    }

    public int getUnreadCount(boolean collapsed) {
        int count = 0;
        for (Talk talk : TalkStore.getInstance().getCollapsedTalks(collapsed)) {
            count += talk.getUnread();
        }
        return count;
    }

}
