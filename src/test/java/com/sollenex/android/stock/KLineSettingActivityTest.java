/*
 * One test toggles the first main-chart indicator in the K-line settings screen and checks that
 * ChartIndicatorSettings reports the opposite state after the screen is destroyed. The other test
 * stores an empty main-chart list before opening the screen and expects the moving-average label
 * to appear.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.ChartIndicatorSettings;
import com.sollenex.android.base.preferences.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KLineSettingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Switching the first main-chart indicator on the K-line tab is kept after the screen closes. */
    @Test
    public void toggledIndicatorIsSaved() throws Exception {
        // The starting state is read from the stored settings, so the test passes whichever way
        // the indicator begins.
        boolean before = ChartIndicatorSettings.primaryIndicators(RuntimeEnvironment.getApplication()).get(0).isEnable();
        ActivityController<KLineSettingActivity> screen = Robolectric.buildActivity(KLineSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KLineSettingActivity.class)).setup();
        String name = ChartIndicatorSettings.primaryIndicators(RuntimeEnvironment.getApplication()).get(0).getName();
        assertTrue(ProgramHost.visibleTexts(screen.get()).contains(name));
        // find returns the indicator's name label. The loop climbs to the first ancestor that
        // contains R.id.enable, which is the row holding this indicator's switch.
        android.view.View row = find(screen.get().getWindow().getDecorView(), name);
        while (row.findViewById(R.id.enable) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.enable).performClick();
        // The check comes after the full pause, stop and destroy, so a save made during any of
        // these teardown steps counts.
        screen.pause().stop().destroy();
        assertEquals(!before, ChartIndicatorSettings.primaryIndicators(RuntimeEnvironment.getApplication()).get(0).isEnable());
    }

    /** A main-chart list kept empty by an older version is filled with the new indicator when the screen opens. */
    @Test
    public void emptyStoredIndicatorListOpens() throws Exception {
        // The empty JSON array is stored under the main-chart settings key, so the screen opens
        // with no main-chart indicators saved.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication().getString(R.string.key_primary_chart_setting), "[]",
                RuntimeEnvironment.getApplication());
        ActivityController<KLineSettingActivity> screen = Robolectric.buildActivity(KLineSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KLineSettingActivity.class)).setup();
        assertTrue(ProgramHost.visibleTexts(screen.get()).contains(
                RuntimeEnvironment.getApplication().getString(R.string.label_primary_chart_kline_average)));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, compared with
     * contentEquals so styled text matches too; it returns null when none is found.
     */
    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
