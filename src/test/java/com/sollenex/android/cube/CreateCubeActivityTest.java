package com.sollenex.android.cube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.model.UserLogonData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateCubeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 11: a cube named, given a market and a stock picked on the add-stock screen is created and shows with its holdings. */
    @Test
    public void createdCubeShowsWithHoldings() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        UserSession.getInstance().saveLogonData(logon);
        Activity create = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CreateCubeActivity.class), 1000);
        ((EditText) create.findViewById(R.id.edit_text_name_cube)).setText("Steady1");
        shadowOf(create).clickMenuItem(R.id.action_next);
        idle(1000);
        ((View) withText(create.getWindow().getDecorView(), create.getString(R.string.market_hushen)).getParent()).performClick();
        idle(500);

        create.findViewById(R.id.cube_add_stock).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity add = Robolectric.buildActivity(AddStockActivity.class, pick).setup().get();
        ((EditText) add.findViewById(R.id.input_text)).setText("SZ000001");
        idle(1000);
        ListView found = (ListView) add.findViewById(R.id.stock_list);
        shadowOf(found).performItemClick(0);
        shadowOf(create).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        ListView holdings = (ListView) create.findViewById(R.id.cube_holdings);
        holdings.getAdapter().getView(0, null, holdings).performClick();
        MaterialDialog weight = (MaterialDialog) ShadowDialog.getLatestDialog();
        weight.getInputEditText().setText("30");
        weight.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) create.findViewById(R.id.cube_cash)).getText().toString().contains("70.00%"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        create.findViewById(R.id.cube_rebalance_submit).performClick();
        idle(1000);
        Activity list = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        ListView cubes = (ListView) list.findViewById(R.id.cube_list);
        View row = cubes.getAdapter().getView(0, null, cubes);
        assertTrue(withText(row, "Steady1") != null);
        row.findViewById(R.id.cube_base).performClick();
        Activity cube = ProgramHost.run(shadowOf(list).getNextStartedActivityForResult().intent, 1500);
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("SZ000001") && texts.contains("30.00%"));
    }
}
