/*
 * Drives the stock-selector screens under Robolectric against the local server that ProgramHost
 * starts once for the class. The first test walks from the strategy list to a new strategy,
 * through the industry picker and back, on to the results and into the save dialog, waiting after
 * each click until ProgramHost reports no request under way. The picker's answer is handed back by
 * hand with receiveResult. The second test slows the server's screener route, destroys the
 * new-strategy screen before the answer comes, and restores the seeded route afterwards.
 */
package com.sollenex.android.stock.stockselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockSelectorListActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // A single server serves every test of the class, so a route one test changes is seen by
        // the others until it is put back.
        ProgramHost.startServer();
    }

    /**
     * The saved strategies are listed; a new one with no condition counts nothing and cannot be run, an
     * industry picked from the server's list gets its count and results, and saving them without a name
     * is refused.
     */
    @Test
    public void createStrategyShowsResultsAndNeedsName() throws Exception {
        Activity list = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockSelectorListActivity.class)
                .putExtra("categoty", "cn"), 1000);
        assertTrue(ProgramHost.visibleTexts(list).contains("沪深300成分"));

        list.findViewById(R.id.strategy_create).performClick();
        // getNextStartedActivity gives the intent the click just started; ProgramHost.run then
        // launches that screen.
        Activity create = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        assertTrue(ProgramHost.visibleTexts(create).contains("已选 0 项，选出 0 只股票"));
        // With no condition chosen both counts are 0 and the result button stays disabled.
        assertFalse(create.findViewById(R.id.tv_result).isEnabled());

        click(create, "行业");
        // The same pick intent is passed to receiveResult later, which is how the create screen
        // matches the answer to its request.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity industries = ProgramHost.run(pick, 1000);
        assertTrue(ProgramHost.visibleTexts(industries).containsAll(List.of("银行", "电子")));
        click(industries, "银行");
        industries.findViewById(R.id.action_bar_right).performClick();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(industries).getResultIntent());
        // Choosing an industry sends a new count request; the assertions below need its answer.
        idle();
        assertTrue(ProgramHost.visibleTexts(create).containsAll(List.of("银行", "已选 1 项，选出 3 只股票")));
        create.findViewById(R.id.tv_result).performClick();
        Activity result = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000);
        List<String> texts = ProgramHost.visibleTexts(result);
        // Passing the texts as the message shows everything visible when the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("共3只股票", "浦发银行", "平安银行")));

        result.findViewById(R.id.tv_save).performClick();
        // Runs the queued main-thread work so the save dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertEquals("策略名称不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the new strategy screen before its stock count has come: the late count is dropped. */
    @Test
    public void countComingAfterLeavingIsDropped() throws Exception {
        // Splices a delay into the seeded body: substring(1) drops its opening brace, so a seed
        // {"a":1} becomes {"delay_ms":1500,"a":1}.
        ProgramHost.server().setRoute("/screener/result", "{\"delay_ms\":1500," + ProgramHost.seedRoute("/screener/result").substring(1));
        try {
            // setup() takes the screen through create, start and resume, which sends the count
            // request; it is then destroyed while the answer is still delayed.
            Robolectric.buildActivity(CreatStrategyActivity.class).setup().pause().stop().destroy();
            // waitUntil's result is asserted, so the test fails if the delayed request never
            // finishes within the host's bound.
            assertTrue(ProgramHost.waitUntil(ProgramHost::settled));
            // Gives the main thread time to handle the late answer while the test is still
            // running.
            ProgramHost.idle(500);
        } finally {
            ProgramHost.server().setRoute("/screener/result", ProgramHost.seedRoute("/screener/result"));
        }
    }

    /**
     * Clicks the nearest ancestor of the matching text that has a click listener, since in a row
     * the label itself often has none. If the text is not found, the loop throws
     * NullPointerException.
     */
    private static void click(Activity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Lets answers arrive until none is under way, within the host's bound. */
    private static void idle() throws Exception {
        ProgramHost.waitUntil(ProgramHost::settled);
    }

    /**
     * Depth-first search in child order; the first shown TextView whose characters equal text
     * wins, whatever spans it carries.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
