package com.sollenex.android.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The index valuation home lists the server's indexes with PE, PB and their valuation; a row
 * opens the index's detail, which draws its PE history with the low, middle and high lines.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexEvaluateActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void ranksThenHistory() throws Exception {
        Activity home = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), IndexEvaluateActivity.class), 1500);
        List<String> texts = ProgramHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("沪深300"));
        assertTrue(texts.toString(), texts.contains("12.34"));
        assertTrue(texts.toString(), texts.contains("1.45"));
        assertTrue(texts.toString(), texts.contains("5.12"));

        ListView list = findList(home.getWindow().getDecorView());
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.tv_fd_code);
            if (code != null && "SH000300".contentEquals(code.getText())) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EvaRankItemDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = ProgramHost.run(next, 1500);
        texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("低估:11.50"));
        assertTrue(texts.toString(), texts.contains("高估:14.10"));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
