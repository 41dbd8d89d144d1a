/*
 * Opens the tactic store, a product's detail, the subscriptions page and a push page in
 * Robolectric against the server ProgramHost starts. It checks the texts each screen shows and the
 * intents that clicks start. Each following screen is taken from the application shadow's next
 * started intent and run through ProgramHost.run, so the tests follow the app's own navigation
 * instead of building those intents themselves.
 */
package com.sollenex.android.tactic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.tactic.fragment.TacticPushFragment;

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

    /** The store lists its products; one opens with its name, gain and pushes, and subscribing leads to the product's paid page. */
    @Test
    public void storeOpensProduct() throws Exception {
        Activity store = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TacticStoreActivity.class), 1000);
        assertTrue(ProgramHost.visibleTexts(store).contains("Low-volatility picks"));
        ((RecyclerView) store.findViewById(R.id.tactic_list)).getChildAt(0).performClick();

        // getNextStartedActivity pops the intent the row click started, so one call per click
        // keeps each intent matched to its click.
        Activity detail = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Low-volatility picks") && texts.contains("18.60%") && texts.contains("招商银行"));

        detail.findViewById(R.id.tactic_subscribe).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // endsWith checks only the path and query, leaving out whatever host the URL is built on.
        assertTrue(page.getStringExtra("extra_url_path").endsWith("/tactic/subscribe?id=7001"));
    }

    /** The store's manage menu opens the user's subscriptions: none, as payment answers unpaid. */
    @Test
    public void manageShowsSubscriptions() throws Exception {
        Activity store = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TacticStoreActivity.class), 1000);
        // Robolectric's clickMenuItem takes a menu item id, so this selects the item whose id is
        // 1.
        shadowOf(store).clickMenuItem(1);
        Activity subscriptions = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        assertEquals(TacticSubscribeActivity.class, subscriptions.getClass());
        List<String> texts = ProgramHost.visibleTexts(subscriptions);
        assertTrue(texts.toString(), texts.contains("暂无内容") && !texts.contains("Low-volatility picks"));
    }

    /** A strategy push opens with all its stocks and their trigger prices. */
    @Test
    public void pushShowsStocks() throws Exception {
        Bundle args = new Bundle();
        args.putLong("extra_push_id", 9201);
        // SingleFragmentActivity.createIntent hosts the push fragment, with the bundle passed on
        // as its arguments.
        Activity push = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), TacticPushFragment.class, args), 1000);
        List<String> texts = ProgramHost.visibleTexts(push);
        assertTrue(texts.toString(), texts.contains("SH600036") && texts.contains("35.20"));
    }
}
