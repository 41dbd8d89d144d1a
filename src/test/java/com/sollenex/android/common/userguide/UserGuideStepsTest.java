/*
 * Goes through three steps of the first-run guide against the local server. On the hot stocks
 * step, tapping a stock adds it to the watch list. On the recommended users step, users are listed
 * per imported stock and done follows them. The import step offers login or a skip that is stored.
 * read checks server state by fetching its JSON directly, so the assertions test what the server
 * holds rather than what a screen shows.
 */
package com.sollenex.android.common.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.community.model.RecommendStock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UserGuideStepsTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aHotStockTappedJoinsTheWatchList() throws Exception {
        Activity hot = Robolectric.buildActivity(HotStocksActivity.class).setup().get();
        GridView grid = hot.findViewById(R.id.gv_hot_stock);
        // Tapping needs a laid-out child view, not just adapter data.
        ProgramHost.waitUntil(() -> grid.getChildCount() > 0);
        assertTrue(ProgramHost.visibleTexts(hot).contains("浦发银行"));

        // The code is taken from the adapter, so the check does not depend on which stock the
        // server lists first.
        String code = ((RecommendStock) grid.getAdapter().getItem(0)).getCode();
        // The stock is not in the portfolio yet, so a later match proves that the tap added it.
        assertTrue(!read("/portfolio/stocks").contains("\"symbols\":\"" + code + "\""));
        // The focus icon inside the first cell is what gets tapped.
        grid.getChildAt(0).findViewById(R.id.iv_focus).performClick();
        ProgramHost.waitUntil(() -> read("/portfolio/stocks").contains("\"symbols\":\"" + code + "\""));
        assertTrue(read("/portfolio/stocks").contains("\"symbols\":\"" + code + "\""));
    }

    @Test
    public void usersRecommendedForTheImportedStocksAreShownAndDoneFollowsThemAndClosesTheGuide() throws Exception {
        // Both stock ids go in one comma-separated extra, and the two ids are what the "已成功导入2只股票"
        // message counts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendUserActivity.class).putExtra("stock_ids", "SH600000,00700");
        Activity users = Robolectric.buildActivity(RecommendUserActivity.class, intent).setup().get();
        ExpandableListAdapter list = ((ExpandableListView) users.findViewById(R.id.el_recommend_user)).getExpandableListAdapter();
        ProgramHost.waitUntil(() -> list.getGroupCount() > 0);
        assertTrue(ProgramHost.visibleTexts(users).contains("已成功导入2只股票"));
        // The header fills the small test screen: the rows are read from the list's own views.
        TextView title = list.getGroupView(0, true, null, null).findViewById(R.id.tv_title);
        TextView name = list.getChildView(0, 0, false, null, null).findViewById(R.id.tv_name);
        // Each group title shows a name with its code in parentheses. There is one group per
        // imported stock, in the order of the extra.
        assertEquals("浦发银行(SH600000)", title.getText().toString());
        assertEquals("腾讯控股(00700)", ((TextView) list.getGroupView(1, true, null, null).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("value_reader", name.getText().toString());

        // Done follows the listed users and then finishes the activity.
        users.findViewById(R.id.tv_done).performClick();
        ProgramHost.waitUntil(users::isFinishing);
        assertTrue(users.isFinishing());
        // each recommended user is followed once, whether or not a follow was held before
        String followed = read("/user/following_users");
        // The adapter still holds its rows after the activity finishes, so every listed user is
        // checked.
        for (int group = 0; group < list.getGroupCount(); group++) {
            for (int child = 0; child < list.getChildrenCount(group); child++) {
                String user = ((TextView) list.getChildView(group, child, false, null, null).findViewById(R.id.tv_name)).getText().toString();
                // A split with limit -1 keeps trailing empty parts, so the number of parts minus
                // one is the number of times the key appears, even at the very end. For example,
                // "aXbX" split on X gives 3 parts, which is 2 matches.
                assertEquals(user, 1, followed.split("\"screen_name\":\"" + user + "\"", -1).length - 1);
            }
        }
    }

    @Test
    public void theImportStepOffersLoginOrIsSkippedForGood() {
        Activity step = Robolectric.buildActivity(UserGuideImportStocksActivity.class).setup().get();
        // Login starts LoginOptionActivity.
        step.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginOptionActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        // Skip finishes the step and stores user_skip_import_stock as true, so the step stays
        // skipped later.
        step.findViewById(R.id.tv_skip).performClick();
        assertTrue(step.isFinishing());
        assertTrue(PreferenceHelper.getBoolean("user_skip_import_stock", false, step));
    }

    /**
     * Sends a GET for the path plus ".json" on the server's port. The "\\A" delimiter matches only
     * at the start of the input, so next() returns the whole body. Any failure, including an empty
     * body, which makes next() throw, is rethrown unchecked so that the method can be called
     * inside waitUntil lambdas.
     */
    private static String read(String path) {
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + path + ".json").openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
