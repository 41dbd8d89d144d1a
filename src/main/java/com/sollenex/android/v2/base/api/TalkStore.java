/*
 * Looks up and saves conversation records (talks) and reads message times for them from the same
 * greenDAO session. A talk is keyed by its id together with its group flag; findTalkByMessage
 * derives that pair from a message through MessageKey. getCollapsedTalks builds on getActiveTalks,
 * filtering in memory rather than in the query. getInstance returns one instance, recreated when
 * the preferences user id changes.
 */
package com.sollenex.android.v2.base.api;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.BizMessageDao;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.TalkDao;
import com.sollenex.android.v2.base.db.DaoSessionManager;
import com.sollenex.android.v2.base.db.MessageKey;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class TalkStore {

    private static TalkStore instance;

    private long userId;

    private TalkStore(long userId) {
        this.userId = userId;
    }

    public synchronized static TalkStore getInstance() {
        long userId = UserInfoPreferences.getUserId();
        if (instance == null || instance.userId != userId) {
            instance = new TalkStore(userId);
        }
        return instance;
    }

    public Talk findTalkByMessage(BizMessage message) {
        // MessageKey supplies the peer id and group flag that identify the message's talk.
        MessageKey key = new MessageKey(message);
        return findTalk(key.peerId, key.isGroup);
    }

    public Talk findTalk(long talkId, boolean isGroup) {
        // unique() returns null when no talk matches both id and group flag.
        return DaoSessionManager.getInstance().getSession().getTalkDao().queryBuilder()
                .where(TalkDao.Properties.Id.eq(talkId),
                        new WhereCondition[]{TalkDao.Properties.IsGroup.eq(isGroup)}).unique();
    }

    public List<Talk> getCollapsedTalks(boolean collapsed) {
        List<Talk> result = new ArrayList<Talk>();
        // Loads all active talks, then keeps those whose collapsed flag equals the argument;
        // inactive talks are never returned.
        List<Talk> talks = getActiveTalks();

        for (Talk talk : talks) {
            if (talk.isCollapsed() == collapsed) {
                result.add(talk);
            }
        }

        return result;
    }

    public List<Talk> getActiveTalks() {
        return DaoSessionManager.getInstance().getSession().getTalkDao().queryBuilder()
                .where(TalkDao.Properties.Active.eq(true)).list();
    }

    public void saveTalk(Talk talk) {
        // Replaces any stored talk with the same key.
        DaoSessionManager.getInstance().getSession().getTalkDao().insertOrReplace(talk);
    }

    public void saveTalks(List<Talk> talks) {
        // Each talk is written by its own insertOrReplace, outside one shared transaction, so a
        // failure partway leaves earlier talks saved.
        for (Talk talk : talks) {
            saveTalk(talk);
        }
    }

    public long getLatestMessageTime(long talkId, boolean isGroup) {
        // Newest message of the talk by CreatedAt, at most one row.
        List<BizMessage> msgs = DaoSessionManager.getInstance().getSession().getBizMessageDao().queryBuilder()
                .where(BizMessageDao.Properties.IsGroup.eq(isGroup), new WhereCondition[]{BizMessageDao.Properties.TaldId.eq(talkId)})
                .orderDesc(BizMessageDao.Properties.CreatedAt).limit(1).list();

        if (msgs != null && msgs.size() > 0) {
            // Milliseconds from the message's CreatedAt date.
            return msgs.get(0).getCreatedAt().getTime();
        } else {
            // -1 marks a talk with no stored messages.
            return -1;
        }
    }

}
