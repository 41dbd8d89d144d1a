package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The margin list of an exchange area, hosted as a screen hosts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarginListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** On a list that answered empty, a refresh that fails ends, so that the list can be refreshed again. */
    @Test
    public void failedRefreshEnds() throws Exception {
        ProgramHost.server().setRoute("/margin/list", "{\"body\":[]}");
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MarginListFragment.newInstance("CN")).commitNow();
            ProgramHost.waitUntil(ProgramHost::settled);
            ProgramHost.server().setRoute("/margin/list", "{\"error\":{\"code\":500,\"description\":\"down\"},\"status\":500}");
            // the fragment's layout holds its refresh layout apart from the list, so no finger pulls it: it opens as a pull would
            SmartRefreshLayout refresh = (SmartRefreshLayout) activity.findViewById(R.id.smart_refresh_layout_new_margin_list);
            refresh.autoRefresh();
            ProgramHost.waitUntil(() -> ProgramHost.settled() && refresh.getState() == RefreshState.None);
            assertEquals(RefreshState.None, refresh.getState());
        } finally {
            ProgramHost.server().setRoute("/margin/list", ProgramHost.seedRoute("/margin/list"));
        }
    }

    /** Shown by its pager while already resumed, the list starts its polling and shows the stocks it polls. */
    @Test
    public void shownWhileResumedPolls() throws Exception {
        ProgramHost.server().setRoute("/margin/list", "{\"body\":[]}");
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MarginListFragment fragment = MarginListFragment.newInstance("CN");
            fragment.setUserVisibleHint(false);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ProgramHost.waitUntil(ProgramHost::settled);
            ProgramHost.server().setRoute("/margin/list", ProgramHost.seedRoute("/margin/list"));
            fragment.setUserVisibleHint(true);
            org.junit.Assert.assertNotNull("no polled rows after shown", ProgramHost.waitFor(activity, "浦发银行"));
        } finally {
            ProgramHost.server().setRoute("/margin/list", ProgramHost.seedRoute("/margin/list"));
        }
    }
}
