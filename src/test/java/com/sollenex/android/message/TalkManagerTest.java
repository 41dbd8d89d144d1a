package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.v2.base.api.TalkStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TalkManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static BizMessage message(long from, long to, int type, long time, String text) {
        BizMessage m = new BizMessage();
        m.setTaldId(1002);
        m.setFromId(from);
        m.setToId(to);
        m.setType(type);
        m.setText(text);
        m.setCreatedAt(new Date(time));
        return m;
    }

    @Test
    public void incomingMessagesCountUnreadUntilReadAndReceiptsSetTheReadTime() {
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        TalkManager talks = TalkManager.getInstance();
        talks.updateTalksWithMessages(Arrays.asList(message(1002, 1001, 0, 1000, "one"), message(1002, 1001, 0, 2000, "two"),
                message(1001, 1002, 0, 3000, "mine"), message(1002, 1001, 7, 4000, "mention")));
        assertEquals(2, talks.getUnreadCount(false));
        assertEquals(0, talks.getUnreadCount(true));
        Talk talk = TalkStore.getInstance().findTalk(1002, false);
        assertEquals("mention", talk.getSummary());
        assertEquals(4000, talk.getLastTime().getTime());

        talks.markTalkRead(1002L, false);
        assertEquals(0, talks.getUnreadCount(false));

        talks.updateReadTimestamps(Collections.singletonList(1002L), Collections.singletonList(false), Collections.singletonList(5000L));
        assertEquals(5000, TalkStore.getInstance().findTalk(1002, false).getTargetReadAt().getTime());
        long before = System.currentTimeMillis();
        talks.updateReadTimestamps(Collections.singletonList(1002L), Collections.singletonList(false), Collections.singletonList(-1L));
        assertTrue(TalkStore.getInstance().findTalk(1002, false).getTargetReadAt().getTime() >= before);
    }
}
