/*
 * Drives the cube creation and rebalancing screens against the server that ProgramHost starts,
 * signed in as user 1001 before each test. The helpers chain the steps a user takes: addStock
 * opens the add-stock screen for a result, searches and hands the result back to the calling
 * screen by hand, and editWeight then sets a holding's weight through the dialog its row opens.
 * slideTo waits out the pager's animated scroll. openNewCube skips the UI: it calls the server's
 * create and list endpoints directly and opens the user's newest cube.
 */
package com.sollenex.android.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.model.UserLogonData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateCubeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Before
    public void signIn() {
        // Saving logon data in the session singleton before each test makes the screens act as
        // user 1001, the same id that openNewCube lists cubes for.
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        UserSession.getInstance().saveLogonData(logon);
    }

    /** Taps the holding at the place and gives it a weight in the dialog that opens. */
    private static void editWeight(ListView holdings, int place, String weight) throws Exception {
        // Rows appear only after the list is filled from server data, so this waits for the row.
        // getChildAt counts views on screen, so place is a visible position.
        ProgramHost.waitUntil(() -> holdings.getChildCount() > place);
        ProgramHost.tap(holdings.getChildAt(place));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(weight);
        ProgramHost.tap(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** Taps 添加股票 on the screen, searches the keyword on the add-stock screen and taps the first stock found. */
    private static void addStock(Activity screen, String keyword) throws Exception {
        ProgramHost.tap(screen.findViewById(R.id.cube_add_stock));
        // The add-stock screen is started for a result, so its intent comes from the calling
        // screen's shadow. The same intent goes back to receiveResult so the request matches.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity add = ProgramHost.run(pick, 500);
        ((EditText) add.findViewById(R.id.input_text)).setText(keyword);
        ListView found = (ListView) add.findViewById(R.id.stock_list);
        ProgramHost.waitUntil(() -> found.getChildCount() > 0);
        ProgramHost.tap(found.getChildAt(0));
        // Results are not delivered between activities here, so the picked stock's result code and
        // intent are handed to the calling screen by hand; without this the holding never appears.
        shadowOf(screen).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /** Waits until the pager has slid to the page: it slides in its draw passes, which the host does not run. */
    private static void slideTo(ViewPager pager, int page) throws Exception {
        ProgramHost.waitUntil(() -> {
            // computeScroll advances the scroller one step per poll. Both the item and the offset
            // must match: page 2 of a 480-wide pager ends at scrollX 960.
            pager.computeScroll();
            return pager.getCurrentItem() == page && pager.getScrollX() == page * pager.getWidth();
        });
    }

    /** Without a name 下一步 asks for one; a cube named, given a market and a stock found by name is created and shows with its holdings. */
    @Test
    public void createdCubeShowsWithHoldings() throws Exception {
        Activity create = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CreateCubeActivity.class), 1000);
        ProgramHost.tap(create.getWindow().getDecorView().findViewById(R.id.action_next));
        // With an empty name, next leaves the screen on its first page and only raises this toast.
        assertEquals(create.getString(R.string.tip_cube_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edit_text_name_cube)).setText("Steady1");
        ProgramHost.tap(create.getWindow().getDecorView().findViewById(R.id.action_next));
        // Page 1 holds the market choice and page 2 the holdings, so each step waits for its page
        // before tapping on it.
        slideTo(create.findViewById(R.id.pager), 1);
        ProgramHost.tap(ProgramHost.withText(create.getWindow().getDecorView(), create.getString(R.string.market_hushen)));
        slideTo(create.findViewById(R.id.pager), 2);

        addStock(create, "平安");
        editWeight((ListView) create.findViewById(R.id.cube_holdings), 0, "30");
        // One stock at 30 leaves 100 − 30 = 70.00% as cash.
        assertTrue(((TextView) create.findViewById(R.id.cube_cash)).getText().toString().contains("70.00%"));

        // Clearing earlier starts makes the wait below see only the activity started by the
        // submission, which reaches the server asynchronously.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ProgramHost.tap(create.findViewById(R.id.cube_rebalance_submit));
        ProgramHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity list = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        ListView cubes = (ListView) list.findViewById(R.id.cube_list);
        // The new cube is expected as the last visible row of the user's list.
        View row = cubes.getChildAt(cubes.getChildCount() - 1);
        assertTrue(ProgramHost.withText(row, "Steady1") != null);
        ProgramHost.tap(row.findViewById(R.id.cube_base));
        Activity cube = ProgramHost.run(shadowOf(list).getNextStartedActivityForResult().intent, 1500);
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("平安银行") && texts.contains("SZ000001") && texts.contains("30.00%"));
    }

    /** Creates a cube of the signed-in user holding SH600000 at 40% on the server and opens its page. */
    static Activity openNewCube(String name) throws Exception {
        String base = System.getProperty("sollenex.api.base");
        // The name goes into the query unencoded, so callers pass plain names such as Rebal1; only
        // the holdings JSON is URL-encoded.
        new URL(base + "/cube/create.json?name=" + name + "&market=cn&holdings="
                + URLEncoder.encode("[{\"stockSymbol\":\"SH600000\",\"weight\":40.0}]", "UTF-8")).openStream().close();
        // Takes the last element of the user's cube list as the one just created, which needs the
        // server to list cubes in creation order.
        JsonArray mine = new JsonParser().parse(new InputStreamReader(new URL(base + "/user/cubes.json?user_id=1001").openStream(), "UTF-8")).getAsJsonArray();
        return ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CubeActivity.class)
                .putExtra("extra_cube_symbol", mine.get(mine.size() - 1).getAsJsonObject().get("symbol").getAsString()), 1000);
    }

    /** The owner of a cube rebalances it to two weights by touch, and the cube then shows both. */
    @Test
    public void ownerRebalancesCube() throws Exception {
        Activity cube = openNewCube("Rebal1");
        assertTrue(ProgramHost.visibleTexts(cube).contains("40.00%"));

        ProgramHost.tap(cube.findViewById(R.id.cube_rebalance));
        Intent rebalance = shadowOf(cube).getNextStartedActivityForResult().intent;
        Activity edit = ProgramHost.run(rebalance, 1000);
        ListView holdings = (ListView) edit.findViewById(R.id.cube_holdings);
        // Place 0 is the existing SH600000 holding, lowered from 40 to 30. The added stock then
        // becomes place 1 and gets 20.
        editWeight(holdings, 0, "30");
        addStock(edit, "平安");
        editWeight(holdings, 1, "20");
        ProgramHost.tap(edit.findViewById(R.id.cube_rebalance_submit));
        assertTrue(ProgramHost.waitUntil(edit::isFinishing));
        // Only the result code is handed back, with no data; the cube page then shows its holdings
        // anew, which the next wait looks for.
        shadowOf(cube).receiveResult(rebalance, shadowOf(edit).getResultCode(), null);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(cube).contains("平安银行"));
        List<String> texts = ProgramHost.visibleTexts(cube);
        // 30 + 20 leaves 50.00% cash, and the old 40.00% must be gone.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("浦发银行", "30.00%", "平安银行", "20.00%", "现金：50.00%")) && !texts.contains("40.00%"));
    }
}
