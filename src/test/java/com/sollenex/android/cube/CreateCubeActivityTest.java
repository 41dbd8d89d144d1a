package com.sollenex.android.cube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateCubeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Before
    public void signIn() {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        UserSession.getInstance().saveLogonData(logon);
    }

    /** Taps the first holding and gives it a weight in the dialog that opens. */
    private static void editWeight(ListView holdings, String weight) {
        holdings.getAdapter().getView(0, null, holdings).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(weight);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A cube named, given a market touched in the window and a stock picked on the add-stock screen is created and shows with its holdings. */
    @Test
    public void createdCubeShowsWithHoldings() throws Exception {
        Activity create = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CreateCubeActivity.class), 1000);
        ((EditText) create.findViewById(R.id.edit_text_name_cube)).setText("Steady1");
        shadowOf(create).clickMenuItem(R.id.action_next);
        ViewPager pager = create.findViewById(R.id.pager);
        // the pager slides to the chosen page in its draw passes, which the host does not run
        ProgramHost.waitUntil(() -> {
            pager.computeScroll();
            return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth();
        });
        ProgramHost.tap(ProgramHost.withText(create.getWindow().getDecorView(), create.getString(R.string.market_hushen)));
        ProgramHost.waitUntil(() -> ((ViewPager) create.findViewById(R.id.pager)).getCurrentItem() == 2);

        create.findViewById(R.id.cube_add_stock).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity add = Robolectric.buildActivity(AddStockActivity.class, pick).setup().get();
        ((EditText) add.findViewById(R.id.input_text)).setText("SZ000001");
        ProgramHost.waitUntil(() -> ((ListView) add.findViewById(R.id.stock_list)).getCount() > 0);
        ListView found = (ListView) add.findViewById(R.id.stock_list);
        shadowOf(found).performItemClick(0);
        shadowOf(create).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        editWeight((ListView) create.findViewById(R.id.cube_holdings), "30");
        assertTrue(((TextView) create.findViewById(R.id.cube_cash)).getText().toString().contains("70.00%"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        create.findViewById(R.id.cube_rebalance_submit).performClick();
        ProgramHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity list = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        ListView cubes = (ListView) list.findViewById(R.id.cube_list);
        View row = cubes.getAdapter().getView(cubes.getAdapter().getCount() - 1, null, cubes);
        assertTrue(ProgramHost.withText(row, "Steady1") != null);
        row.findViewById(R.id.cube_base).performClick();
        Activity cube = ProgramHost.run(shadowOf(list).getNextStartedActivityForResult().intent, 1500);
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("SZ000001") && texts.contains("30.00%"));
    }

    /** Creates a cube of the signed-in user holding SH600000 at 40% on the server and opens its page. */
    static Activity openNewCube(String name) throws Exception {
        String base = System.getProperty("sollenex.api.base");
        new URL(base + "/cube/create.json?name=" + name + "&market=cn&holdings="
                + URLEncoder.encode("[{\"stockSymbol\":\"SH600000\",\"weight\":40.0}]", "UTF-8")).openStream().close();
        JsonArray mine = new JsonParser().parse(new InputStreamReader(new URL(base + "/user/cubes.json?user_id=1001").openStream(), "UTF-8")).getAsJsonArray();
        return ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CubeActivity.class)
                .putExtra("extra_cube_symbol", mine.get(mine.size() - 1).getAsJsonObject().get("symbol").getAsString()), 1000);
    }

    /** The owner of a cube rebalances a holding, and the cube then shows its new weight. */
    @Test
    public void ownerRebalancesCube() throws Exception {
        Activity cube = openNewCube("Rebal1");
        assertTrue(ProgramHost.visibleTexts(cube).contains("40.00%"));
        assertTrue(cube.findViewById(R.id.cube_rebalance).isShown());

        cube.findViewById(R.id.cube_rebalance).performClick();
        Intent rebalance = shadowOf(cube).getNextStartedActivityForResult().intent;
        Activity edit = ProgramHost.run(rebalance, 1000);
        editWeight((ListView) edit.findViewById(R.id.cube_holdings), "25");
        edit.findViewById(R.id.cube_rebalance_submit).performClick();
        ProgramHost.waitUntil(edit::isFinishing);
        assertTrue(edit.isFinishing());
        shadowOf(cube).receiveResult(rebalance, shadowOf(edit).getResultCode(), null);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(cube).contains("25.00%"));
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("25.00%") && !texts.contains("40.00%"));
    }
}
