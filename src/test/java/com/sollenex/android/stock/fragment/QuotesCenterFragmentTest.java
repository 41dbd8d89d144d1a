package com.sollenex.android.stock.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuotesCenterFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** From the start, the market tab shows its markets, the index quotes and the server's ranks. */
    @Test
    public void marketTabShowsMarketsAndRanks() throws Exception {
        Activity main = ProgramHost.run(ProgramHost.launcherIntent(), 3000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        for (int i = 0; i < 60 && ranks(main.getWindow().getDecorView()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        android.widget.ListView list = ranks(main.getWindow().getDecorView());
        System.out.println("LIST " + list + " " + (list == null ? "" : list.getAdapter().getCount() + " h=" + list.getHeaderViewsCount() + " " + list.getHeight()));
        list.setSelection(list.getHeaderViewsCount());
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = ProgramHost.visibleTexts(main);
        System.out.println("MARKET " + texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("平安银行", "11.45")));
    }

    /** The shown list that holds the rank sections below its headers. */
    private static android.widget.ListView ranks(android.view.View view) {
        if (view instanceof android.widget.ListView && view.isShown() && ((android.widget.ListView) view).getAdapter() != null
                && ((android.widget.ListView) view).getAdapter().getCount() > ((android.widget.ListView) view).getHeaderViewsCount() + 2) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = ranks(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
