package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static String show(Intent intent) throws Exception {
        return ProgramHost.visibleTexts(ProgramHost.run(intent, 1500)).toString();
    }

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void likesIReceivedShowWhoLikedWhat() throws Exception {
        PostStatusActivityTest.signIn();
        String texts = show(open(LikeActivity.class));
        assertTrue(texts, texts.contains("chart_watcher") && texts.contains("My first status on the stand-in server."));
    }

    @Test
    public void statusesMentioningMeShow() throws Exception {
        PostStatusActivityTest.signIn();
        String texts = show(open(MentionMeStatusActivity.class));
        assertTrue(texts, texts.contains("value_reader"));
    }

    @Test
    public void bonusListShowsStatuses() throws Exception {
        PostStatusActivityTest.signIn();
        User sender = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1002"), User.class);
        Activity bonus = ProgramHost.run(open(BonusActivity.class).putExtra("extra_status_id", 5001L).putExtra("extra_user", sender), 1000);
        bonus.findViewById(R.id.bonus_more).performClick();
        String texts = show(shadowOf(bonus).getNextStartedActivity());
        assertTrue(texts, texts.contains("My first status on the stand-in server."));
    }

    @Test
    public void commentTalksShowTheComment() throws Exception {
        PostStatusActivityTest.signIn();
        Status status = new Status();
        status.setStatusId(5001);
        String texts = show(open(CommentTalksActivity.class).putExtra("extra_status", status).putExtra("extra_comment_id", 7001L));
        assertTrue(texts, texts.contains("The ratio has been steady for years."));
    }

    @Test
    public void boundPhoneShowsTheAccountsNumber() throws Exception {
        PostStatusActivityTest.signIn();
        String texts = show(open(BindingPhoneNumActivity.class));
        assertTrue(texts, texts.contains("13800000000"));
    }

    @Test
    public void userSearchFindsUsersToMention() throws Exception {
        PostStatusActivityTest.signIn();
        Activity search = ProgramHost.run(open(UserSearchActivity.class).putExtra("extra_type", 0).putExtra("extra_has_input_first_char", true), 500);
        ((EditText) search.findViewById(R.id.user_search_input)).setText("chart");
        PostStatusActivityTest.idleUntil(search, 1500);
        String texts = ProgramHost.visibleTexts(search).toString();
        assertTrue(texts, texts.contains("chart_watcher"));
    }

    @Test
    public void profileFundsOpenTheProductsCard() throws Exception {
        PostStatusActivityTest.signIn();
        User user = GsonUtil.getGson().fromJson(PostStatusActivityTest.get("/user/show.json?user_id=1002"), User.class);
        Activity profile = ProgramHost.run(open(UserProfileActivity.class).putExtra("extra_user", user), 1000);
        profile.findViewById(R.id.user_profile_funds).performClick();
        String texts = show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(texts, texts.contains("Stand-in Value Private Fund"));
    }
}
