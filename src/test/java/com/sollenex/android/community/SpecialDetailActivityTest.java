package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialDetailActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedStockAndUserAreFollowedFromTheirRows() throws Exception {
        PostStatusActivityTest.signIn();
        // as the featured list opens a special
        Activity special = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class)
                .putExtra("topic_id", 8001L), 1500);
        ViewGroup sections = special.findViewById(R.id.special_sections);
        View stock = sections.getChildAt(0);
        View user = sections.getChildAt(1);
        assertEquals("平安银行（SZ000001）", text(stock, R.id.special_item_name));
        assertEquals("@chart_watcher", text(user, R.id.special_item_name));
        assertTrue(ProgramHost.visibleTexts(special).contains("Steady Growth"));

        stock.findViewById(R.id.special_item_follow).performClick();
        user.findViewById(R.id.special_item_follow).performClick();
        ProgramHost.idle(1000);
        assertEquals("已关注", text(stock, R.id.special_item_follow));
        assertEquals("已关注", text(user, R.id.special_item_follow));
    }
}
