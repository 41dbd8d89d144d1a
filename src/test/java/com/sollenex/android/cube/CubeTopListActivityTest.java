package com.sollenex.android.cube;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CubeTopListActivityTest {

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

    /** A cube of another user, picked on the top list, shows its name, net value and holdings, without rebalance. */
    @Test
    public void topListOpensCube() throws Exception {
        Activity top = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CubeTopListActivity.class), 1000);
        ListView cubes = (ListView) top.findViewById(R.id.cube_list);
        cubes.getAdapter().getView(0, null, cubes).findViewById(R.id.cube_base).performClick();
        Activity cube = ProgramHost.run(shadowOf(top).getNextStartedActivityForResult().intent, 1500);
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("Steady Growth ZH7001") && texts.contains("1.2345")
                && texts.contains("SH600000") && texts.contains("60.00%"));
        assertFalse(cube.findViewById(R.id.cube_rebalance).isShown());
    }

    /** The owner adds a stock picked on the add-stock screen to a rebalance, and the cube then holds it. */
    @Test
    public void rebalanceAddsStock() throws Exception {
        Activity cube = CreateCubeActivityTest.openNewCube("AddOne");
        cube.findViewById(R.id.cube_rebalance).performClick();
        Intent rebalance = shadowOf(cube).getNextStartedActivityForResult().intent;
        Activity edit = ProgramHost.run(rebalance, 1000);

        edit.findViewById(R.id.cube_add_stock).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity add = Robolectric.buildActivity(AddStockActivity.class, pick).setup().get();
        ((EditText) add.findViewById(R.id.input_text)).setText("SZ000001");
        ProgramHost.waitUntil(() -> ((ListView) add.findViewById(R.id.stock_list)).getCount() > 0);
        shadowOf((ListView) add.findViewById(R.id.stock_list)).performItemClick(0);
        shadowOf(edit).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView holdings = (ListView) edit.findViewById(R.id.cube_holdings);
        holdings.getAdapter().getView(holdings.getAdapter().getCount() - 1, null, holdings).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("20");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        edit.findViewById(R.id.cube_rebalance_submit).performClick();
        ProgramHost.waitUntil(edit::isFinishing);
        shadowOf(cube).receiveResult(rebalance, shadowOf(edit).getResultCode(), null);
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(cube).contains("SZ000001"));
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("SZ000001") && texts.contains("20.00%") && texts.contains("40.00%"));
    }
}
