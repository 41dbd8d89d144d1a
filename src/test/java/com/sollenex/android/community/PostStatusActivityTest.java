/*
 * Tests the status editor PostStatusActivity against the local server: picked images uploaded,
 * stock, topic and user picks inserted as markup, empty and too-long posts refused, shared text, a
 * private post, and markup turned into link spans. The class also holds the helpers the other
 * community tests share: get reads a server path as a string, and signIn logs in through the real
 * login screen. Tests build the editor with Robolectric, answer its start-for-result requests by
 * hand with receiveResult, and read back what was posted from user 1001's statuses on the server.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.account.LoginActivity;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PostStatusActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    static String get(String path) throws Exception {
        // Requests go to the loopback address on the port the running server reports;
        // try-with-resources closes the stream.
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path).openStream()) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // body as one token; an empty body would make next throw NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** Signs in with a password as a user would (the stand-in server accepts it). */
    static void signIn() throws Exception {
        // The login screen is built and set up like any activity, so the sign-in goes through its
        // own button and request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("standin2026");
        login.findViewById(R.id.btn_login).performClick();
        ProgramHost.waitUntil(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue,
        // and a caller's later poll sees only the starts that caller caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the sign-in screen started is not followed here
        }
    }

    private static PostStatusActivity open(Intent intent) {
        // setup takes the editor through create, start and resume with the given intent, so its
        // extras are read and its views are ready before the test touches them.
        return Robolectric.buildActivity(PostStatusActivity.class, intent).setup().get();
    }

    @Test
    public void pickedImagesAreUploadedAndTheStatusPointsAtThem() throws Exception {
        signIn();
        // With extra_pick_image set, the editor starts the image picker for a result by itself,
        // which is why a picker request is waiting below without any click.
        PostStatusActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class)
                .putExtra("extra_pick_image", true));
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            // Two real 60 by 40 JPEG files are written into the app cache with the JVM's ImageIO,
            // so the upload has bytes to send.
            File file = new File(activity.getCacheDir(), name);
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
            picked.add(file.getPath());
        }
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's answer is the list of file paths under select_result, returned with
        // RESULT_OK.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        ((EditText) activity.findViewById(R.id.status_edit)).append("Two charts");
        activity.findViewById(R.id.tv_action_send).performClick();
        // the editor closes at once and posts when the uploads are in
        ProgramHost.waitUntil(() -> get("/statuses.json?user_id=1001").contains("Two charts"));

        String held = get("/statuses.json?user_id=1001");
        // each image's address is where the server keeps the uploaded file
        assertTrue(held, held.matches("(?s).*Two charts.*/files/\\d+_first\\.jpg!custom\\.jpg.*/files/\\d+_second\\.jpg!custom\\.jpg.*"));

        // its page shows the text, then each picture, loaded from the server
        long id = 0;
        for (com.google.gson.JsonElement each : new com.google.gson.JsonParser().parse(held).getAsJsonObject().getAsJsonArray("statuses")) {
            // The ternary keeps the last status whose text starts with Two charts; if none does,
            // id stays 0.
            id = each.getAsJsonObject().get("text").getAsString().startsWith("Two charts") ? each.getAsJsonObject().get("id").getAsLong() : id;
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the picker the editor opened is not followed here
        }
        android.view.ViewGroup body = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", id), 1000).findViewById(R.id.status_detail_text);
        // The pictures load after the page is shown, so the count is polled until both are drawn.
        ProgramHost.waitUntil(() -> pictures(body) == 2);
        assertEquals(2, pictures(body));
    }

    /** The pictures that a status page's body shows loaded, each as wide as the room for it. */
    private static int pictures(android.view.ViewGroup body) {
        int shown = 0;
        for (int i = 0; i < body.getChildCount(); i++) {
            // findViewById on a child also checks the child itself; a child with no image item
            // gives null and counts zero.
            android.widget.ImageView picture = body.getChildAt(i).findViewById(R.id.status_image_item);
            // A picture counts only once its drawable is a bitmap exactly the body's width minus
            // 32: for a body 720 wide, the bitmap must be 688 wide.
            shown += picture != null && picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == body.getWidth() - 32 ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void postsStatusWithStockAndTopicThatReadsBack() throws Exception {
        PostStatusActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class));
        EditText edit = activity.findViewById(R.id.status_edit);
        ShadowActivity shadow = shadowOf(activity);

        edit.append("Buying ");
        // Appending a lone $ makes the editor start a stock search for a result, checked by the
        // started intent's class.
        edit.append("$");
        ShadowActivity.IntentForResult stockSearch = shadow.getNextStartedActivityForResult();
        assertEquals(SearchStockCubeActivity.class.getName(), stockSearch.intent.getComponent().getClassName());
        // The answer carries the stock and extra_has_input_first_char. The expected text below has
        // a single $ before the name, so the $ already typed is not doubled.
        shadow.receiveResult(stockSearch.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_stock", new Stock("PF Bank", "SH600000"))
                .putExtra("extra_has_input_first_char", true));
        edit.append("for ");
        edit.append("#");
        ShadowActivity.IntentForResult topicSearch = shadow.getNextStartedActivityForResult();
        assertEquals(TopicSearchActivity.class.getName(), topicSearch.intent.getComponent().getClassName());
        // The topic search is answered the same way, with a keyword that already has its # marks;
        // again, the typed # appears only once.
        shadow.receiveResult(topicSearch.intent, Activity.RESULT_OK, new Intent()
                .putExtra("result_keyword", "#bank dividends#").putExtra("extra_has_input_first_char", true));
        // Each inserted piece of markup ends with a space: one space separates the stock from for,
        // and the text ends with the topic's space.
        assertEquals("Buying $PF Bank(SH600000)$ for #bank dividends# ", edit.getText().toString());

        // The post count is read before sending, so the profile can be checked for exactly one
        // more.
        int before = new com.google.gson.JsonParser().parse(get("/user/show.json?user_id=1001")).getAsJsonObject().get("statuses_count").getAsInt();
        activity.findViewById(R.id.tv_action_send).performClick();
        // Both the editor closing and the server holding the text are waited on, so neither order
        // is assumed.
        ProgramHost.waitUntil(() -> activity.isFinishing() && get("/statuses.json?user_id=1001").contains("Buying $PF Bank(SH600000)$ for #bank dividends#"));

        assertTrue(activity.isFinishing());
        String held = get("/statuses.json?user_id=1001");
        assertTrue(held, held.contains("Buying $PF Bank(SH600000)$ for #bank dividends#"));

        long id = 0;
        for (com.google.gson.JsonElement each : new com.google.gson.JsonParser().parse(held).getAsJsonObject().getAsJsonArray("statuses")) {
            if (each.getAsJsonObject().get("text").getAsString().startsWith("Buying $PF Bank")) {
                id = each.getAsJsonObject().get("id").getAsLong();
            }
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the searches the editor opened are not followed here
        }
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", id), 1000);
        assertTrue(ProgramHost.visibleTexts(detail).toString().contains("Buying $PF Bank(SH600000)$"));
        com.sollenex.android.community.model.User me = com.sollenex.android.base.util.GsonUtil.getGson()
                .fromJson(get("/user/show.json?user_id=1001"), com.sollenex.android.community.model.User.class);
        Activity timeline = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", me), 1000);
        android.widget.ListAdapter mine = ((android.widget.ListView) timeline.findViewById(R.id.user_profile_list)).getAdapter();
        String shown = "";
        // The adapter's Status texts are joined in list order, with other items adding nothing, so
        // startsWith checks that the new post comes first.
        for (int i = 0; i < mine.getCount(); i++) {
            shown += mine.getItem(i) instanceof com.sollenex.android.community.model.Status
                    ? ((com.sollenex.android.community.model.Status) mine.getItem(i)).getText() : "";
        }
        // newest first, counted, and with the client it came from
        assertTrue(shown, shown.startsWith("Buying $PF Bank(SH600000)$"));
        // The profile must show the count as before plus one, and the row must name the client the
        // post was sent from.
        assertTrue(ProgramHost.visibleTexts(timeline).toString(), ProgramHost.visibleTexts(timeline).contains("帖子 " + (before + 1))
                && ProgramHost.visibleTexts(timeline).contains("来自Acmefin Android 11.5.0"));
    }

    @Test
    public void pickedUserComesBackAsMention() throws Exception {
        PostStatusActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class));
        EditText edit = activity.findViewById(R.id.status_edit);
        edit.append("Ask ");
        edit.append("@");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserSearchActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The search screen is built from the very intent the editor sent, so its result can be
        // fed back to that same request.
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class, pick.intent).setup().get();
        ((EditText) search.findViewById(R.id.user_search_input)).setText("chart");
        android.widget.ListView found = search.findViewById(R.id.user_search_list);
        // Results come from the server, so the wait polls the adapter until a user named
        // chart_watcher appears; every item is cast to User.
        ProgramHost.waitUntil(() -> java.util.stream.IntStream.range(0, found.getAdapter().getCount()).anyMatch(i ->
                "chart_watcher".equals(((com.sollenex.android.community.model.User) found.getAdapter().getItem(i)).getScreenName())));
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            if ("chart_watcher".equals(((com.sollenex.android.community.model.User) found.getAdapter().getItem(i)).getScreenName())) {
                shadowOf(found).performItemClick(i);
            }
        }
        assertTrue(search.isFinishing());
        // The search's result code and intent are handed to the editor by hand, because activities
        // built by Robolectric do not pass results to each other.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The @ typed before the search is not doubled, and the mention ends with a space.
        assertEquals("Ask @chart_watcher ", edit.getText().toString());
    }

    @Test
    public void emptyPostKeepsSendDisabledAndPostsNothing() throws Exception {
        PostStatusActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class));
        String before = get("/statuses.json?user_id=1001");

        assertFalse(activity.findViewById(R.id.tv_action_send).isEnabled());
        // performClick calls the click listener even on a disabled view, so this click also checks
        // that the handler itself posts nothing.
        activity.findViewById(R.id.tv_action_send).performClick();
        ProgramHost.waitUntil(ProgramHost::settled);

        assertFalse(activity.isFinishing());
        assertEquals(before, get("/statuses.json?user_id=1001"));
    }

    private static String shownMessage() {
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a MaterialDialog is expected here; any other latest dialog, or none at all, fails
        // at the cast or at the call.
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void tooLongRepostOrQuestionShowsItsMessageAndPostsNothing() throws Exception {
        signIn();
        String before = get("/statuses.json?user_id=1001");
        // 501 characters: the repost gets the first 141, one over its 140 limit, and the question
        // gets all 501, one over its 500 limit.
        char[] longText = new char[501];
        java.util.Arrays.fill(longText, 'x');
        PostStatusActivity repost = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class)
                .putExtra("extra_write_type", 2).putExtra("extra_status_id", 5001L));
        ((EditText) repost.findViewById(R.id.status_edit)).append(new String(longText, 0, 141));
        repost.findViewById(R.id.tv_action_send).performClick();
        // The message is read only once a MaterialDialog is showing, so the check does not run
        // ahead of the dialog.
        ProgramHost.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog);
        assertEquals("转发内容不能超过 140 字", shownMessage());

        // Write type 5 with paid-ask data for user 1002 is the question case; the data is parsed
        // with the app's Gson from a small JSON object.
        PostStatusActivity ask = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class)
                .putExtra("extra_write_type", 5).putExtra("extra_paid_ask_data", com.sollenex.android.base.util.GsonUtil.getGson()
                        .fromJson("{\"userId\":1002,\"userName\":\"value_reader\",\"amount\":1}", com.sollenex.android.community.model.PaidAskData.class)));
        ((EditText) ask.findViewById(R.id.status_edit)).append(new String(longText));
        ask.findViewById(R.id.tv_action_send).performClick();
        // The wait compares the text itself, because the repost's dialog is still the latest one
        // until the question's dialog replaces it.
        ProgramHost.waitUntil(() -> "提问不得超过500字，请修改后重新提交".equals(shownMessage()));
        assertEquals("提问不得超过500字，请修改后重新提交", shownMessage());

        assertFalse(repost.isFinishing() || ask.isFinishing());
        assertEquals(before, get("/statuses.json?user_id=1001"));
    }

    @Test
    public void sharedTextFillsTheEditor() throws Exception {
        signIn();
        // An ACTION_SEND intent with an explicit class carries a subject and a text, as a share
        // does.
        PostStatusActivity activity = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClassName(RuntimeEnvironment.getApplication(), PostStatusActivity.class.getName())
                .putExtra(Intent.EXTRA_SUBJECT, "Note").putExtra(Intent.EXTRA_TEXT, "Dividends rise"));

        String text = ((EditText) activity.findViewById(R.id.status_edit)).getText().toString();
        // Only the two ends are fixed: the subject leads and the text closes, while whatever joins
        // them is left open.
        assertTrue(text, text.startsWith("Note") && text.endsWith("Dividends rise"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyChoiceComesBackAndLocksTheMenu() throws Exception {
        PostStatusActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class));
        activity.findViewById(R.id.status_privacy).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        // The privacy screen is built from the editor's start-for-result intent, set to private
        // and saved, and saving must finish it.
        StatusPrivacyActivity privacy = Robolectric.buildActivity(StatusPrivacyActivity.class, choose.intent).setup().get();
        privacy.findViewById(R.id.private_state).performClick();
        privacy.findViewById(R.id.action_save).performClick();
        assertTrue(privacy.isFinishing());

        // Its result is delivered to the editor by hand, after which the editor must report
        // private and show only the private marker.
        shadowOf(activity).receiveResult(choose.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertTrue(activity.isPrivate());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.private_state).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.public_state).getVisibility());

        ((EditText) activity.findViewById(R.id.status_edit)).append("Only for my eyes");
        activity.findViewById(R.id.tv_action_send).performClick();
        ProgramHost.waitUntil(() -> get("/statuses.json?user_id=1001").contains("Only for my eyes"));
        for (com.google.gson.JsonElement held : new com.google.gson.JsonParser().parse(get("/statuses.json?user_id=1001"))
                .getAsJsonObject().getAsJsonArray("statuses")) {
            com.sollenex.android.community.model.Status status = com.sollenex.android.base.util.GsonUtil.getGson()
                    .fromJson(held, com.sollenex.android.community.model.Status.class);
            // Every held status is checked: it must be private exactly when its text contains the
            // new words, so earlier statuses must not be marked private. String.valueOf turns a
            // null text into the string null instead of throwing, and the text itself serves as
            // the failure message.
            assertEquals(status.getText(), String.valueOf(status.getText()).contains("Only for my eyes"), status.isPrivate());
        }
    }

    @Test
    public void markupTextBecomesLinksForMentionStockAndTopic() throws Exception {
        PostStatusActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class));
        com.sollenex.android.community.widget.SNBEditor editor = activity.findViewById(R.id.editor);
        // The markup holds a mention, a stock and a topic, plus an empty $$ pair and a trailing
        // @open, which must not become links.
        editor.insertMarkupText("Ask @value_reader about $PF Bank(SH600000)$ in #bank dividends# $$ and @open");

        android.text.Editable text = editor.getEditableText();
        java.util.List<String> links = new java.util.ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class)) {
            // Link spans are fetched as ForegroundColorSpan and picked out by their class's simple
            // name, LinkSpan; the text each one covers is collected.
            if (span.getClass().getSimpleName().equals("LinkSpan")) links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        // The exact list fixes both the three links and their order, while the end of the text
        // shows that $$ and @open are kept as typed.
        assertEquals(java.util.Arrays.asList("@value_reader", "$PF Bank(SH600000)$", "#bank dividends#"), links);
        assertTrue(text.toString(), text.toString().endsWith("$$ and @open"));
    }
}
