/*
 * Persists and queries chat messages for talks through the shared greenDAO session, where a talk
 * is identified by the pair of its id (TaldId column) and its group flag. Callers get the store
 * from getInstance, which rebuilds it whenever the user id in preferences changes. Each method
 * fetches the session from DaoSessionManager on every call instead of holding it. Newest-first
 * ordering on CreatedAt is the common shape of the list queries, and the delete methods reuse the
 * lookups (findMessage, getMessages) to pick their rows.
 */
package com.sollenex.android.v2.base.api;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.BizMessageDao;
import com.sollenex.android.community.model.DaoSession;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.v2.base.db.DaoSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class BizMessageStore {

    /**
     * Shared per-process instance; replaced, not reused, when the preferences user id changes.
     */
    private static BizMessageStore instance;

    private long userId;

    private BizMessageStore(long userId) {
        this.userId = userId;
    }

    public synchronized static BizMessageStore getInstance() {
        long userId = UserInfoPreferences.getUserId();
        // Synchronized so two threads switching users at once cannot each build and return a
        // different store.
        if (instance == null || instance.userId != userId) {
            instance = new BizMessageStore(userId);
        }
        return instance;
    }

    public long saveMessage(BizMessage msg) {
        // greenDAO's insertOrReplace returns the row id, so a message with an existing key
        // overwrites the stored row.
        return DaoSessionManager.getInstance().getSession().getBizMessageDao().insertOrReplace(msg);
    }

    //保存消息（跳过 hintStatus 大于 0 的消息），返回保存成功的消息
    public List<BizMessage> saveNewMessages(List<BizMessage> msgs) {
        List<BizMessage> newMsgs = new ArrayList<BizMessage>();
        for (BizMessage msg : msgs) {
            if (msg.getHintStatus() > 0) {
                continue;
            }
            long id = saveMessage(msg);
            // Only messages whose insert returned a positive row id reach the result list, so
            // callers can act on exactly what was written.
            if (id > 0) {
                newMsgs.add(msg);
            }
        }
        return newMsgs;
    }

    public BizMessage getLatestMessage(Talk talk) {
        List<BizMessage> msgs = DaoSessionManager.getInstance().getSession().getBizMessageDao().queryBuilder()
                .where(BizMessageDao.Properties.IsGroup.eq(talk.isGroup()), new WhereCondition[]{BizMessageDao.Properties.TaldId.eq(talk.getId())})
                .orderDesc(BizMessageDao.Properties.CreatedAt).limit(1).list();
        if (msgs != null && msgs.size() > 0) {
            return msgs.get(0);
        } else {
            // A talk with no stored messages gives null, not an exception.
            return null;
        }
    }

    public BizMessage findMessage(long messageId, long sequence, long peerId, boolean isGroup) {
        // Matches on Id plus the talk's group flag and TaldId; greenDAO's unique() returns null
        // when nothing matches and throws if more than one row does.
        return DaoSessionManager.getInstance().getSession().getBizMessageDao().queryBuilder()
                .where(BizMessageDao.Properties.Id.eq(messageId),
                        new WhereCondition[]{BizMessageDao.Properties.IsGroup.eq(isGroup), BizMessageDao.Properties.TaldId.eq(peerId)})
                .unique();
    }

    public List<BizMessage> getHistory(BizMessage message, int limit, boolean includeEqualDate) {
        DaoSession daoSession = DaoSessionManager.getInstance().getSession();
        // includeEqualDate chooses between lt and le on CreatedAt: for a message created at time
        // 1000, false returns only rows before 1000, true also returns rows at exactly 1000, which
        // can include the message itself.
        if (!includeEqualDate) {
            return daoSession.getBizMessageDao().queryBuilder()
                    .where(BizMessageDao.Properties.IsGroup.eq(message.isGroup()), new WhereCondition[]{BizMessageDao.Properties.TaldId.eq(message.getTaldId()),
                            BizMessageDao.Properties.CreatedAt.lt(message.getCreatedAt().getTime())})
                    .orderDesc(BizMessageDao.Properties.CreatedAt).limit(limit).list();
        } else {
            return daoSession.getBizMessageDao().queryBuilder()
                    .where(BizMessageDao.Properties.IsGroup.eq(message.isGroup()), new WhereCondition[]{BizMessageDao.Properties.TaldId.eq(message.getTaldId()),
                            BizMessageDao.Properties.CreatedAt.le(message.getCreatedAt().getTime())})
                    .orderDesc(BizMessageDao.Properties.CreatedAt).limit(limit).list();
        }
    }

    /**
     * Same filter and order as getLatestMessage, but returns up to limit rows, newest first.
     */
    public List<BizMessage> getRecentMessages(long talkId, boolean isGroup, int limit) {
        return DaoSessionManager.getInstance().getSession().getBizMessageDao().queryBuilder()
                .where(BizMessageDao.Properties.IsGroup.eq(isGroup), new WhereCondition[]{BizMessageDao.Properties.TaldId.eq(talkId)})
                .orderDesc(BizMessageDao.Properties.CreatedAt).limit(limit).list();
    }

    public List<BizMessage> getMessages(long talkId, boolean isGroup) {
        return DaoSessionManager.getInstance().getSession().getBizMessageDao().queryBuilder()
                .where(BizMessageDao.Properties.IsGroup.eq(isGroup), new WhereCondition[]{BizMessageDao.Properties.TaldId.eq(talkId)})
                .orderDesc(BizMessageDao.Properties.CreatedAt).list();
    }

    public void deleteMessage(long messageId, long sequence, long peerId, boolean isGroup) {
        // Reuses findMessage, so the same talk-and-id match decides which row is removed; a
        // missing message makes this a no-op.
        BizMessage msg = findMessage(messageId, sequence, peerId, isGroup);
        if (msg == null) return;
        DaoSessionManager.getInstance().getSession().getBizMessageDao().delete(msg);
    }

    public void deleteMessages(long talkId, boolean isGroup) {
        List<BizMessage> messages = getMessages(talkId, isGroup);
        // All of the talk's messages are loaded first and then removed in one transaction by
        // deleteInTx.
        DaoSessionManager.getInstance().getSession().getBizMessageDao().deleteInTx(messages);
    }

}
