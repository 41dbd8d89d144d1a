package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.message.model.Commands;
import com.sollenex.android.v2.base.api.UserStore;
import com.zalrino.message.io.net.MessageClient;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageType;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Signs in as the stand-in server's user; the app connects to the platform when a screen binds its message service. */
    @Before
    public void signIn() throws Exception {
        UserInfoPreferences.setUserId(1001);
        UserInfoPreferences.setUserTypeAnonymous(false);
        User me = new User();
        me.setUserId(1001);
        me.setScreenName("stand_in_user");
        UserStore.getInstance().saveUser(me);
    }

    private static Activity openChat(long userId) throws Exception {
        return ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("extra_talk_id", userId), 1500);
    }

    private static void type(Activity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
        // a blank input shows the media key in place of send: no finger can send it
        if (chat.findViewById(R.id.send).isShown()) {
            ProgramHost.tap(chat.findViewById(R.id.send));
        }
        ProgramHost.waitUntil(() -> text.isBlank() || shows(chat, text));
    }

    /** The user's own client on the stand-in message platform, connected as that user. */
    private static MessageClient clientOf(long user) {
        MessageClient client = new MessageClient(System.getProperty("message.host"), Integer.getInteger("message.port"));
        client.connect();
        Command.Connect connect = new Command.Connect();
        connect.setUserId(user);
        client.send(connect);
        return client;
    }

    /** The user's own client on the stand-in message platform writes the texts to this user (1001). */
    private static void write(long from, String... texts) {
        List<Message> messages = new ArrayList<>();
        for (String text : texts) {
            Message message = new Message();
            message.setSequenceId(System.currentTimeMillis());
            message.setFromId(from);
            message.setFromGroup(false);
            message.setToId(1001L);
            message.setToGroup(false);
            message.setMessageType(MessageType.PLAIN);
            message.setPlain(text);
            message.setTimestamp(System.currentTimeMillis());
            messages.add(message);
        }
        MessageClient client = clientOf(from);
        client.send(Request.sendMessages(messages)).toBlocking().first();
        client.disconnect();
    }

    private static boolean shows(Activity activity, String text) {
        return ProgramHost.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void sentMessageShowsInChatAndAfterReopeningAndBlankIsNotSent() throws Exception {
        Activity chat = openChat(1002);
        int before = ((ListView) chat.findViewById(R.id.pull_list).findViewById(android.R.id.list)).getCount();
        type(chat, "   ");
        assertEquals(before, ((ListView) chat.findViewById(R.id.pull_list).findViewById(android.R.id.list)).getCount());

        type(chat, "hello from t4");
        assertTrue(ProgramHost.visibleTexts(chat).toString(), shows(chat, "hello from t4"));

        Activity reopened = openChat(1002);
        // value_reader has read nothing: the message reopened is sent, not read
        ProgramHost.waitUntil(() -> shows(reopened, "hello from t4") && shows(reopened, "已发送"));
        assertTrue(ProgramHost.visibleTexts(reopened).toString(),
                shows(reopened, "hello from t4") && shows(reopened, "已发送") && !shows(reopened, "已读"));

        // the conversation list, opened anew, keeps the talk's name and the message as its summary
        Activity talks = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), RecentTalkActivity.class), 1500);
        ProgramHost.waitUntil(() -> shows(talks, "value_reader") && shows(talks, "hello from t4"));
        assertTrue(ProgramHost.visibleTexts(talks).toString(), shows(talks, "value_reader") && shows(talks, "hello from t4"));
    }

    /** A chat opened for a user not known yet, whose profile cannot be fetched, closes instead of failing. */
    @Test
    public void aChatWhoseUnknownUserCannotBeFetchedCloses() throws Exception {
        ProgramHost.server().setRoute("/user/show", "{\"status\":500,\"error\":{\"code\":\"500\"}}");
        try {
            Activity chat = openChat(4242);
            assertTrue(chat.isFinishing());
        } finally {
            ProgramHost.server().setRoute("/user/show", ProgramHost.seedRoute("/user/show"));
        }
    }

    @Test
    public void messagesKeepTheirOrderAndAReceiptMarksThemRead() throws Exception {
        Activity chat = openChat(1003);
        type(chat, "first of two");
        type(chat, "second of two");
        // each bubble stands behind its whole text
        for (String text : List.of("first of two", "second of two")) {
            View content = ProgramHost.withText(chat.getWindow().getDecorView(), text);
            Rect bubble = new Rect();
            Rect shown = new Rect();
            ((View) content.getParent().getParent()).findViewById(R.id.im_chat_bubble).getGlobalVisibleRect(bubble);
            content.getGlobalVisibleRect(shown);
            assertTrue(bubble + " " + shown, bubble.contains(shown));
        }
        ProgramHost.waitUntil(() -> shows(chat, "已发送") && !shows(chat, "已读"));
        assertTrue(ProgramHost.visibleTexts(chat).toString(), shows(chat, "已发送") && !shows(chat, "已读"));

        // chart_watcher's own client sends its read mark while the chat is open: the platform hands it on
        MessageClient watcher = clientOf(1003L);
        watcher.send(Commands.read(1003L, 1001L, false));
        ProgramHost.waitUntil(() -> shows(chat, "已读"));
        watcher.disconnect();
        assertTrue(ProgramHost.visibleTexts(chat).toString(), shows(chat, "已读"));

        Activity reopened = openChat(1003);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(reopened).indexOf("first of two") >= 0
                && ProgramHost.visibleTexts(reopened).indexOf("second of two") >= 0);
        List<String> texts = ProgramHost.visibleTexts(reopened);
        assertTrue(texts.toString(), texts.indexOf("first of two") >= 0 && texts.indexOf("first of two") < texts.indexOf("second of two"));
    }

    @Test
    public void aMessageFromValueReaderStandsInItsBubbleInTheOpenChat() throws Exception {
        Activity chat = openChat(1002);
        // value_reader's own client writes while the chat is open: the platform hands it to this user's app
        write(1002L, "a reply from value_reader");
        ProgramHost.waitUntil(() -> shows(chat, "a reply from value_reader"));

        View content = ProgramHost.withText(chat.getWindow().getDecorView(), "a reply from value_reader");
        assertTrue(ProgramHost.visibleTexts(chat).toString(), content != null && content.isShown());
        View row = content;
        while (row.getParent() != chat.findViewById(R.id.pull_list).findViewById(android.R.id.list)) {
            row = (View) row.getParent();
        }
        // a received row (im_chat_text_item) puts the sender's avatar first, and no 已发送 under the
        // text: that tells of this user's own messages
        assertEquals(R.id.avatar, ((ViewGroup) row).getChildAt(0).getId());
        assertNull(ProgramHost.withText(row, "已发送"));
        Rect bubble = new Rect();
        Rect shown = new Rect();
        ((View) content.getParent().getParent()).findViewById(R.id.im_chat_bubble).getGlobalVisibleRect(bubble);
        content.getGlobalVisibleRect(shown);
        assertTrue(bubble + " " + shown, !shown.isEmpty() && bubble.contains(shown));
    }

    @Test
    public void aHongKongStockCardWithoutUnitShowsHongKongDollars() throws Exception {
        // quiet_trader, whose talk the tests here check only for its unread marks, sends the card
        Activity chat = openChat(1004);
        Message card = new Message();
        card.setSequenceId(System.currentTimeMillis());
        card.setFromId(1004L);
        card.setFromGroup(false);
        card.setToId(1001L);
        card.setToGroup(false);
        card.setMessageType(MessageType.VIEW);
        card.setView("{\"type\":\"STOCK\",\"symbol\":\"00700\",\"name\":\"腾讯控股\",\"price\":320.5,\"change\":1.5,\"changePercentage\":0.0047}");
        card.setTimestamp(System.currentTimeMillis());
        MessageClient client = clientOf(1004L);
        client.send(Request.sendMessages(List.of(card))).toBlocking().first();
        client.disconnect();
        ProgramHost.waitUntil(() -> shows(chat, "腾讯控股(00700)"));
        assertTrue(ProgramHost.visibleTexts(chat).toString(), shows(chat, "HK$320.50"));
    }

    /** The links that the shown web views under the view loaded last. */
    private static List<String> loadedUrls(View view) {
        List<String> urls = new ArrayList<>();
        if (view instanceof WebView && view.isShown()) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                urls.addAll(loadedUrls(((ViewGroup) view).getChildAt(i)));
            }
        }
        return urls;
    }

    @Test
    public void aCardFromValueReaderOnAnotherHostIsLoadedWithoutTheUsersToken() throws Exception {
        Activity chat = openChat(1002);
        String own = UrlBuilder.buildUrl("/card/1");
        String other = "https://cards.example/card/2";
        // value_reader's own client sends two cards while the chat is open: one of the app's host, one of another
        List<Message> cards = new ArrayList<>();
        for (String url : List.of(own, other)) {
            Message card = new Message();
            card.setSequenceId(System.currentTimeMillis() + cards.size());
            card.setFromId(1002L);
            card.setFromGroup(false);
            card.setToId(1001L);
            card.setToGroup(false);
            card.setMessageType(MessageType.CARD);
            card.setCard(url.getBytes(StandardCharsets.UTF_8));
            card.setTimestamp(System.currentTimeMillis());
            cards.add(card);
        }
        MessageClient client = clientOf(1002L);
        client.send(Request.sendMessages(cards)).toBlocking().first();
        client.disconnect();
        ProgramHost.waitUntil(() -> loadedUrls(chat.getWindow().getDecorView()).size() >= 2);

        List<String> urls = loadedUrls(chat.getWindow().getDecorView());
        assertTrue(urls.toString(), urls.stream().anyMatch(url -> url.startsWith(own + "?access_token=")));
        assertTrue(urls.toString(), urls.contains(other));
    }

    @Test
    public void aMessageReadInItsChatLeavesNoUnreadCountOnHomeOrMe() throws Exception {
        MainActivity main = (MainActivity) ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        ProgramHost.tap(tabs.getChildTabViewAt(4));
        // quiet_trader's own client writes while the app runs: 首页's tab lights its dot, 我's 消息 its badge
        write(1004L, "while the app runs");
        View dot = tabs.getChildTabViewAt(0).findViewById(R.id.unread_count);
        View badge = main.findViewById(R.id.action_message).findViewById(R.id.unread_count);
        ProgramHost.waitUntil(() -> dot.isShown() && badge.isShown());
        assertTrue("dot " + dot.isShown() + ", badge " + badge.isShown(), dot.isShown() && badge.isShown());

        // 我 → 消息 → the talk, read in its chat: the read mark comes back to this user's app
        ProgramHost.tap(ProgramHost.waitFor(main, "消息"));
        Activity talks = ProgramHost.run(shadowOf(main).getNextStartedActivity(), 1500);
        ProgramHost.tap(ProgramHost.waitFor(talks, "quiet_trader"));
        Activity chat = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        ProgramHost.waitUntil(() -> shows(chat, "while the app runs"));
        ProgramHost.waitUntil(() -> !dot.isShown() && !badge.isShown());
        chat.onBackPressed();
        talks.onBackPressed();
        assertTrue("dot " + dot.isShown() + ", badge " + badge.isShown(), !dot.isShown() && !badge.isShown());
        // the read mark came on the message connection's thread: a message after it lights the dot again
        write(1004L, "after the read");
        ProgramHost.waitUntil(dot::isShown);
        assertTrue(ProgramHost.visibleTexts(main).toString(), dot.isShown());
    }

    @Test
    public void messagesWrittenWhileTheAppIsAwayLightTheDotOnHomeAndTheBadgeOnMeOnceItStarts() throws Exception {
        // quiet_trader, whose talk the read test above reads whole, writes twice while the app is not running
        write(1004L, "first while away", "second while away");
        MainActivity main = (MainActivity) ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        ProgramHost.tap(tabs.getChildTabViewAt(4));
        View dot = tabs.getChildTabViewAt(0).findViewById(R.id.unread_count);
        View badge = main.findViewById(R.id.action_message).findViewById(R.id.unread_count);
        ProgramHost.waitUntil(() -> dot.isShown() && badge.isShown());
        assertTrue("dot " + dot.isShown() + ", badge " + badge.isShown(), dot.isShown() && badge.isShown());
    }

    /** The unread count that 消息 shows in the row of the talk with the name, "" for none; null while no row has the name. */
    private static String unreadCountIn(Activity talks, String name) {
        View row = ProgramHost.withText(talks.getWindow().getDecorView(), name);
        while (row != null && row.findViewById(R.id.unread_count) == null) {
            row = (View) row.getParent();
        }
        TextView count = row == null ? null : (TextView) row.findViewById(R.id.unread_count);
        return count == null ? null : count.isShown() ? count.getText().toString() : "";
    }

    @Test
    public void aTalkReadInItsChatHasNoUnreadCountWhenTheAppConnectsAnew() throws Exception {
        // chart_watcher, whom the other tests here only write to, writes twice
        write(1003L, "first from chart_watcher", "second from chart_watcher");
        Activity talks = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), RecentTalkActivity.class), 1500);
        ProgramHost.waitUntil(() -> "2".equals(unreadCountIn(talks, "chart_watcher")));
        assertEquals(ProgramHost.visibleTexts(talks).toString(), "2", unreadCountIn(talks, "chart_watcher"));

        // the talk is opened from 消息 and read
        ProgramHost.tap(ProgramHost.waitFor(talks, "chart_watcher"));
        Activity chat = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        ProgramHost.waitUntil(() -> shows(chat, "second from chart_watcher"));

        // the app's screens close, so its service ends; 消息 opened again connects anew and shows the count that the session list brings
        for (Activity screen : List.of(chat, talks)) {
            ReflectionHelpers.<ActivityController<?>>getField(Shadow.extract(screen), "controller").close();
        }
        List<Talk> listed = new CopyOnWriteArrayList<>();
        Subscription subscription = RxEvents.talksSubject.subscribe(list -> list.stream()
                .filter(talk -> talk.getId() == 1003 && !talk.isGroup()).forEach(listed::add));
        Activity reopened = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), RecentTalkActivity.class), 1500);
        ProgramHost.waitUntil(() -> !listed.isEmpty() && (listed.get(listed.size() - 1).getUnread() > 0
                ? String.valueOf(listed.get(listed.size() - 1).getUnread()) : "").equals(unreadCountIn(reopened, "chart_watcher")));
        subscription.unsubscribe();
        assertEquals(ProgramHost.visibleTexts(reopened).toString(), "", unreadCountIn(reopened, "chart_watcher"));
    }
}
