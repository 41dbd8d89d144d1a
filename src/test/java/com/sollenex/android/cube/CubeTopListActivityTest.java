/*
 * Opens the cube top list as user 1001 and follows the cube in its first row. The row opens the
 * cube page, which is read-only for a non-owner, and the row's follow button toggles. Unfollowing
 * asks for confirmation, so the test presses the dialog's positive button before checking that the
 * follow label returns.
 */
package com.sollenex.android.cube;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

    /**
     * A cube of another user, touched at its row's centre on the top list, shows its name, net value and holdings,
     * without rebalance; the row's 关注 follows it and 已关注 unfollows it.
     */
    @Test
    public void topListOpensCube() throws Exception {
        Activity top = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CubeTopListActivity.class), 1000);
        ListView cubes = (ListView) top.findViewById(R.id.cube_list);
        ProgramHost.waitUntil(() -> cubes.getChildCount() > 0);
        ProgramHost.tap(cubes.getChildAt(0));
        // The row starts the cube page for a result, so its intent comes from the list's shadow
        // and is run by the host.
        Activity cube = ProgramHost.run(shadowOf(top).getNextStartedActivityForResult().intent, 1500);
        List<String> texts = ProgramHost.visibleTexts(cube);
        assertTrue(texts.toString(), texts.contains("Steady Growth ZH7001") && texts.contains("1.2345")
                && texts.contains("SH600000") && texts.contains("60.00%"));
        // The rebalance control stays hidden because the cube's owner is not user 1001.
        assertFalse(cube.findViewById(R.id.cube_rebalance).isShown());
        // Finishing the cube page returns to the list, where the follow labels are then looked up.
        cube.finish();
        // waitFor returns the view showing the text once it appears. Tapping follow turns the
        // label into the unfollow text, which the next line waits for.
        ProgramHost.tap(ProgramHost.waitFor(top, top.getString(R.string.follow)));
        ProgramHost.tap(ProgramHost.waitFor(top, top.getString(R.string.user_profile_unfollow)));
        ProgramHost.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(ProgramHost.waitFor(top, top.getString(R.string.follow)) != null);
    }
}
