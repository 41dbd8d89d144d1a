package com.sollenex.android.v2.base.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sollenex.android.community.model.DaoMaster;
import com.sollenex.android.community.model.DaoSession;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusDao;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.TalkDao;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserDao;

import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * What the status, user, talk and draft stores write, read back with their queries after the
 * user's database is closed and opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseOpenHelperTest {

    private DatabaseOpenHelper helper;

    private DaoSession open() {
        helper = new DatabaseOpenHelper(RuntimeEnvironment.getApplication(), "1001.db");
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    @Test
    public void storedRowsSurviveReopening() {
        DaoSession session = open();
        User author = new User();
        author.setUserId(1002);
        author.setScreenName("value_reader");
        author.setFollowersCount(1200);
        author.setFollowing(true);
        author.setFollowMe(true);
        Status status = new Status();
        status.setStatusId(5001);
        status.setTitle("Bank dividends");
        status.setCreatedAt(new Date(1765836000000L));
        status.setUser(author);
        status.setGroupType(7);
        session.getStatusDao().insertOrReplaceInTx(Collections.singletonList(status));
        session.getUserDao().insertOrReplace(author);
        Talk talk = new Talk();
        talk.setId(1002);
        talk.setIsGroup(false);
        talk.setName("value_reader");
        talk.setUnread(3);
        talk.setLastTime(new Date(1765836000000L));
        talk.setActive(true);
        session.getTalkDao().insertOrReplace(talk);
        Draft draft = new Draft();
        draft.setTitle("draft title");
        draft.setText("draft text");
        draft.setTimestamp(1765836000000L);
        long draftId = session.getDraftDao().insertOrReplace(draft);
        helper.close();

        session = open();
        List<Status> statuses = session.getStatusDao().queryBuilder()
                .where(StatusDao.Properties.GroupType.eq(7)).orderDesc(StatusDao.Properties.StatusId).list();
        assertEquals(1, statuses.size());
        assertEquals("Bank dividends", statuses.get(0).getTitle());
        assertEquals(new Date(1765836000000L), statuses.get(0).getCreatedAt());
        assertEquals("value_reader", statuses.get(0).getUser().getScreenName());

        User user = session.getUserDao().queryBuilder().where(UserDao.Properties.UserId.eq(1002)).unique();
        assertEquals(1200, user.getFollowersCount());
        assertEquals(1, session.getUserDao().queryBuilder().where(UserDao.Properties.FollowMe.eq(true),
                new WhereCondition[]{UserDao.Properties.Following.eq(true)}).count());

        Talk readTalk = session.getTalkDao().queryBuilder().where(TalkDao.Properties.Id.eq(1002),
                new WhereCondition[]{TalkDao.Properties.IsGroup.eq(false)}).unique();
        assertEquals("value_reader", readTalk.getName());
        assertEquals(3, readTalk.getUnread());
        assertEquals(new Date(1765836000000L), readTalk.getLastTime());

        Draft readDraft = session.getDraftDao().load(draftId);
        assertEquals("draft text", readDraft.getText());
        assertEquals(1765836000000L, readDraft.getTimestamp());
        helper.close();
    }
}
