package com.sollenex.android.stock.stockdetail.subpage.status;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDPageStatusFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** 新帖 lists the stock's statuses newest first, 热帖 the most liked and commented first. */
    @Test
    public void newAndHotTabsListInTheirOrder() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("quote", new StockQuote("00700", "腾讯控股", 30));
        args.putString("title", "讨论");
        FragmentActivity page = (FragmentActivity) ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                SDPageStatusFragment.class, args), 500);
        SDPageStatusFragment fragment = (SDPageStatusFragment) page.getSupportFragmentManager().getFragments().get(0);
        // as the stock page's tabs do when this one is selected
        fragment.actionSelect();
        ProgramHost.waitUntil(() -> seeded(fragment).size() == 2);
        assertEquals(List.of(5005L, 5002L), seeded(fragment));

        page.findViewById(R.id.status_type_hot).performClick();
        ProgramHost.waitUntil(() -> seeded(fragment).equals(List.of(5002L, 5005L)));
        assertEquals(List.of(5002L, 5005L), seeded(fragment));
    }

    /** The ids of the seed's statuses that the tab lists, in its order (other tests may post more). */
    private static List<Long> seeded(SDPageStatusFragment fragment) {
        List<Long> ids = new ArrayList<>();
        for (Status status : fragment.mStatusListAdapter.getData()) {
            if (status.getStatusId() < 6000) {
                ids.add(status.getStatusId());
            }
        }
        return ids;
    }
}
