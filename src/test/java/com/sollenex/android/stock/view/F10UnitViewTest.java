/*
 * Builds an F10UnitView directly, binds it a JSON layout, and feeds it Gson data. The texts helper
 * then gathers the visible, non-empty texts depth-first. Each case compares that sequence: a
 * keyless object layout, an array layout, and a layout whose data key is absent.
 */
package com.sollenex.android.stock.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class F10UnitViewTest {

    /**
     * An F10 table fills each "*key" cell from the data ("--" when absent) and keeps literal cells; the
     * time key's yyyyMMdd value reads yyyy-MM-dd and the subtitle goes in brackets; array data gives one
     * row per element; a unit whose data key is missing shows nothing.
     */
    @Test
    public void tableFillsPlaceholdersFromData() {
        F10UnitView object = new F10UnitView(RuntimeEnvironment.getApplication(), null);
        // With a null key the "*" cells are read from the data given to setData itself.
        object.bindUnit(null, "{\"title\":\"公司概况\",\"time\":\"*report_date\",\"subtitle\":\"currency\","
                + "\"rowdata\":[[\"上市日期\",\"*listdate\"],[\"发行价\",\"*issprice\"],[\"总股本\",\"*total\"]]}");
        object.setData(new JsonParser().parse("{\"report_date\":\"20261216\",\"currency\":\"CNY\","
                + "\"listdate\":\"2026-01-02\",\"issprice\":\"10.5元\",\"total\":\"\"}").getAsJsonObject());
        // 20261216 reads 2026-12-16 and CNY reads (CNY). The empty total counts as absent and
        // shows "--", while the already dashed listdate is kept as given.
        assertEquals(List.of("公司概况", "2026-12-16", "(CNY)", "上市日期", "2026-01-02", "发行价", "10.5元", "总股本", "--"), texts(object));

        F10UnitView array = new F10UnitView(RuntimeEnvironment.getApplication(), null);
        array.bindUnit(null, "{\"rowdata\":[[\"*year\",\"派\",\"*cash\"]]}");
        // Two elements give two rows. The literal 派 repeats in each, and the second row's missing
        // cash shows "--".
        array.setData(new JsonParser().parse("[{\"year\":\"2025年报\",\"cash\":\"1.2元\"},{\"year\":\"2024年报\"}]").getAsJsonArray());
        assertEquals(List.of("2025年报", "派", "1.2元", "2024年报", "派", "--"), texts(array));

        F10UnitView keyed = new F10UnitView(RuntimeEnvironment.getApplication(), null);
        keyed.bindUnit("holders", "{\"rowdata\":[[\"股东\",\"*name\"]]}");
        keyed.setData(new JsonParser().parse("{\"name\":\"张明\"}").getAsJsonObject());
        // The data has no "holders" field, so nothing is shown.
        assertEquals(List.of(), texts(keyed));
    }

    /**
     * A view's own text comes before its children's. A view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
