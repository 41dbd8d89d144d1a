package com.sollenex.android.tactic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TacticStoreActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Job 12: the store lists its products; one opens with its name and gain, and subscribing leads to the product's paid page. */
    @Test
    public void storeOpensProduct() throws Exception {
        Activity store = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TacticStoreActivity.class), 1000);
        assertTrue(ProgramHost.visibleTexts(store).contains("Low-volatility picks"));
        ((RecyclerView) store.findViewById(R.id.tactic_list)).getChildAt(0).performClick();

        Activity detail = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Low-volatility picks") && texts.contains("18.60%"));

        detail.findViewById(R.id.tactic_subscribe).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("extra_url_path").endsWith("/tactic/subscribe?id=7001"));
    }
}
