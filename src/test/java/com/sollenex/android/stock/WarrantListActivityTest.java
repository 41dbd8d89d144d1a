/*
 * Checks that the warrant list's pull-to-refresh goes back to idle when the server answers a
 * refresh with an error, so a failed load cannot leave the list stuck refreshing. The error route
 * is set only after the first load has settled. The finally block puts back the seeded answer, so
 * later tests that share the server see the usual list.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The warrant list of a market, started as the app starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WarrantListActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** On a loaded list, a refresh that fails ends, so that the list can be refreshed again. */
    @Test
    public void failedRefreshEnds() throws Exception {
        try {
            // The extra_type extra carries the market code that the screen reads when it starts.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantListActivity.class).putExtra("extra_type", "hk");
            WarrantListActivity activity = Robolectric.buildActivity(WarrantListActivity.class, intent).setup().get();
            ProgramHost.waitUntil(ProgramHost::settled);
            // The error body replaces the route only now, so the first load has already filled the
            // list and only the refresh fails.
            ProgramHost.server().setRoute("/warrant/list", "{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}");
            SmartRefreshLayout refresh = (SmartRefreshLayout) activity.findViewById(R.id.smart_refresh_layout_new_hk_warrant_list);
            // autoRefresh starts a refresh the way a pull would, with no touch events.
            refresh.autoRefresh();
            // RefreshState.None is the idle state; waiting for settled as well keeps the state
            // from being read before the failing request has come back.
            ProgramHost.waitUntil(() -> ProgramHost.settled() && refresh.getState() == RefreshState.None);
            assertEquals(RefreshState.None, refresh.getState());
        } finally {
            ProgramHost.server().setRoute("/warrant/list", ProgramHost.seedRoute("/warrant/list"));
        }
    }
}
