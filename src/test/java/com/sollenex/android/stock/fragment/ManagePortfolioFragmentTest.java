/*
 * Exercises the watch-list manage screen against the local server, and reads the server's stored
 * lists back over plain HTTP to confirm that each edit reached it. open builds the manage screen
 * in the single-fragment host for a given group and waits until a code from the seeded list is
 * shown. row, find and texts locate rows by their stock code after forcing a fresh layout, and
 * groupNames reads group items straight from the adapters. portfolio, groups and read fetch the
 * server's JSON directly. Edits made here stay on the server for later tests unless a test undoes
 * them, as the SH600036 test does in finally.
 */
package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.model.Portfolio;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ManagePortfolioFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A stock added from search, moved to the top, then a stock unfollowed: each sticks after reopening. */
    @Test
    public void addedMovedAndUnfollowedStocksStick() throws Exception {
        Activity manage = open();
        // actionWrapper starts the add screen for a result. Robolectric does not launch it, so the
        // recorded request is read from the shadow and the screen is built from its intent by
        // hand.
        manage.findViewById(R.id.actionWrapper).performClick();
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        AddPortfolioItemActivity add = Robolectric.buildActivity(AddPortfolioItemActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.search_input_text)).setText("平安银行");
        // The row does not exist until the search results arrive, so it is looked up again on each
        // poll.
        waitFor(() -> row(add, "SZ000001") != null);
        row(add, "SZ000001").findViewById(R.id.add_attention).performClick();
        // The server's stored list proves that the add was sent; the row's added mark is checked
        // on its own, since it may update after the reply.
        waitFor(() -> portfolio().contains("SZ000001"));
        assertTrue(portfolio().contains("SZ000001"));
        waitFor(() -> row(add, "SZ000001") != null && row(add, "SZ000001").findViewById(R.id.added).isShown());
        assertTrue(row(add, "SZ000001").findViewById(R.id.added).isShown());
        add.finish();
        // Robolectric does not deliver the add screen's result when it finishes, so the result
        // code and intent are handed back to the manage screen by hand; only after this does the
        // new stock appear there.
        shadowOf(manage).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> texts(manage).contains("平安银行"));
        assertTrue(texts(manage).toString(), texts(manage).containsAll(List.of("平安银行", "SZ000001")));

        // The top button moves the 00700 row. The screen is then closed, and the new order is
        // checked on a fresh screen, so it must outlive this instance.
        row(manage, "00700").findViewById(R.id.top).performClick();
        manage.findViewById(R.id.action_close).performClick();
        waitFor(manage::isFinishing);
        assertTrue(manage.isFinishing());

        Activity reopened = open();
        List<String> texts = texts(reopened);
        // The expected order is the moved 00700 first, then the stock just added, then the seeded
        // SH600000.
        assertTrue(texts.toString(), texts.indexOf("00700") < texts.indexOf("SZ000001") && texts.indexOf("SZ000001") < texts.indexOf("SH600000"));
        // Ticking the row's check box selects it; cancel_follow acts on the selection and asks for
        // confirmation in a dialog, whose positive button carries out the unfollow.
        row(reopened, "SZ000001").findViewById(R.id.check).performClick();
        reopened.findViewById(R.id.cancel_follow).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !texts(reopened).contains("SZ000001"));
        // The removal is checked three ways: in the server's list, on the open screen and on a
        // newly opened screen.
        assertFalse(portfolio().contains("SZ000001"));
        assertFalse(texts(reopened).contains("SZ000001"));
        assertFalse(texts(open()).contains("SZ000001"));
    }

    /** A group is added and renamed, and sticks; an empty or taken name shows its message. */
    @Test
    public void groupEditsAndTheirChecks() throws Exception {
        Activity manage = open();
        // title2 switches the manage screen to its groups page; 沪深 is a group name that the seeded
        // list holds, so its text marks that the page has loaded.
        manage.findViewById(R.id.title2).performClick();
        waitFor(() -> texts(manage).contains("沪深"));

        // The groups fragment is picked from the host's fragments by type, and add_item is looked
        // up only inside that fragment's view.
        View groups = ((android.support.v4.app.FragmentActivity) manage).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ManagePortfolioGroupFragment).findFirst().get().getView();
        groups.findViewById(R.id.add_item).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty field must be refused with the empty-name toast.
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText("银行");
        dialog.findViewById(R.id.bt_right).performClick();
        // The poll reads adapter items rather than drawn rows, because the new group can sit below
        // the visible rows.
        waitFor(() -> groupNames(manage).contains("银行"));

        // texts is called here only for its re-layout, so that the group rows are placed and their
        // name fields can be found.
        texts(manage);
        // Group names are edited in place. Losing focus is what submits a name, so the listener is
        // called directly with hasFocus false.
        EditText name = (EditText) find(manage.getWindow().getDecorView(), "沪深");
        name.setText("全部");
        name.getOnFocusChangeListener().onFocusChange(name, false);
        // 全部 is the name of the all-stocks group, so renaming to it must be refused as a name
        // already taken.
        assertEquals("分组名称已存在", ShadowToast.getTextOfLatestToast());
        name.setText("银行股");
        name.getOnFocusChangeListener().onFocusChange(name, false);
        // The rename is confirmed from the server's group list, not from the screen.
        waitFor(() -> groups().contains("银行股"));

        Activity reopened = open();
        reopened.findViewById(R.id.title2).performClick();
        waitFor(() -> texts(reopened).contains("银行股"));
        assertTrue(texts(reopened).contains("银行股"));
        // The group added earlier must still be on the server under its first name, matched as the
        // JSON pair the server returns.
        assertTrue(groups().contains("\"name\":\"银行\""));
    }

    /** A stock that 全部 holds, added to a named group from that group's 添加股票, is listed once in 全部. */
    @Test
    public void stockAddedToGroupIsListedOnceInAll() throws Exception {
        // The name of the group with id -5 is read from the server's list rather than written in
        // here; the assert fails with the JSON shown if no such group exists.
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("\"id\":-5,\"name\":\"([^\"]*)\"").matcher(groups());
        assertTrue(groups(), name.find());
        Activity manage = open(-5, name.group(1));
        // This add screen is opened from the named group's manage screen, so the stock is added to
        // that group.
        manage.findViewById(R.id.actionWrapper).performClick();
        AddPortfolioItemActivity add = Robolectric.buildActivity(AddPortfolioItemActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.search_input_text)).setText("腾讯控股");
        waitFor(() -> row(add, "00700") != null);
        row(add, "00700").findViewById(R.id.add_attention).performClick();
        waitFor(() -> row(add, "00700").findViewById(R.id.added).isShown());
        List<String> all = texts(open());
        // 全部 already holds 00700, as the other tests' open rows show; adding it to the named group
        // must not add a second row, so its code must appear exactly once.
        assertEquals(all.toString(), 1, all.stream().filter("00700"::equals).count());
    }

    /** A stock added from search shows as added when it is searched for again, so it is not offered twice. */
    @Test
    public void addedStockShowsAsAddedWhenSearchedAgain() throws Exception {
        Activity manage = open();
        manage.findViewById(R.id.actionWrapper).performClick();
        AddPortfolioItemActivity add = Robolectric.buildActivity(AddPortfolioItemActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        EditText search = add.findViewById(R.id.search_input_text);
        search.setText("招商银行");
        waitFor(() -> row(add, "SH600036") != null);
        row(add, "SH600036").findViewById(R.id.add_attention).performClick();
        waitFor(() -> row(add, "SH600036").findViewById(R.id.added).isShown());
        // The unfollow in finally runs even if the check fails, so SH600036 is not left followed
        // for later tests.
        try {
            // Clearing the field and typing the same name again makes a second search with a fresh
            // result list.
            search.setText("");
            search.setText("招商银行");
            // settled is also required, so that a row left over from the first search cannot pass
            // the check before the new results arrive.
            waitFor(() -> ProgramHost.settled() && row(add, "SH600036") != null);
            assertTrue(row(add, "SH600036").findViewById(R.id.added).isShown());
        } finally {
            read("/stock/unfollow?symbol=SH600036");
        }
    }

    /** The manage screen as the watch-list's menu starts it, for the group of all stocks. */
    private static Activity open() throws Exception {
        // Id -1 with the name 全部 opens the group of all stocks.
        return open(-1, "全部");
    }

    /** The manage screen for the group of that id and name. */
    private static Activity open(int id, String name) throws Exception {
        Portfolio group = new Portfolio();
        group.setId(id);
        group.setName(name);
        group.setType(1);
        Bundle args = new Bundle();
        // The group travels as a Parcelable under extra_portfolio, and its name also goes as a
        // separate string under extra_group_name.
        args.putInt("extra_category", 1);
        args.putParcelable("extra_portfolio", group);
        args.putString("extra_group_name", group.getName());
        Activity manage = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), ManagePortfolioFragment.class, args, true)).setup().get();
        // SH600000 is in the seeded list, so seeing its code means the first load has finished;
        // every open waits for it before returning.
        waitFor(() -> texts(manage).contains("SH600000"));
        return manage;
    }

    /** The shown texts, laid out again first, as a dialog or the add screen was shown over the screen. */
    private static List<String> texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor is remeasured with EXACTLY specs at its current width and height and laid out
        // again, so rows changed while a dialog or the add screen was on top are placed before
        // their texts are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        return ProgramHost.visibleTexts(activity);
    }

    /** The names of the groups that the screen's list holds, shown or scrolled below (its rows are tall). */
    private static List<String> groupNames(Activity activity) {
        List<String> names = new ArrayList<>();
        groupNames(activity.getWindow().getDecorView(), names);
        return names;
    }

    /**
     * Walks every view under the root. Each AdapterView that has an adapter adds the mName of
     * every BaseGroupInfo item, including items that have no drawn row.
     */
    private static void groupNames(View view, List<String> names) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof BaseGroupInfo) {
                    names.add(((BaseGroupInfo) adapter.getItem(i)).mName);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            groupNames(((ViewGroup) view).getChildAt(i), names);
        }
    }

    /** The list row that shows the given stock code. */
    private static View row(Activity activity, String code) {
        texts(activity);
        View view = find(activity.getWindow().getDecorView(), code);
        // Climbs from the code's text view to the first ancestor that contains a stockName view,
        // which is taken as the whole row; the result is null when no view shows the code.
        while (view != null && view.findViewById(R.id.stockName) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of the shown text, so a styled CharSequence still
        // matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Passes the supplier's method reference on to ProgramHost.waitUntil, so callers can hand
        // in plain lambdas or method references.
        ProgramHost.waitUntil(done::getAsBoolean);
    }

    private static String portfolio() {
        return read("/portfolio/stocks.json");
    }

    private static String groups() {
        return read("/portfolios.json");
    }

    private static String read(String path) {
        // Reads straight from the local server on its port, bypassing the app, so the answer shows
        // what the server has stored.
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path).openStream()) {
            // The \A delimiter makes next return the whole stream as one string. An empty body
            // makes next throw, and the catch below turns that into an IllegalStateException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
