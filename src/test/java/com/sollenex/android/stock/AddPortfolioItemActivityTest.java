package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.Portfolio;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AddPortfolioItemActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** A found fund's row holds its name and code with the add icon, 48dp to tap, beside them; a tap adds it and shows 已添加. */
    @Test
    public void fundRowShowsAddIconBesideItsNameAndATapAddsIt() throws Exception {
        Portfolio group = new Portfolio();
        group.setId(-1);
        group.setName("全部");
        group.setType(1);
        Activity add = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), AddPortfolioItemActivity.class)
                .putExtra("extra_category", 2).putExtra("extra_portfolio", group), 500);
        ((EditText) add.findViewById(R.id.search_input_text)).setText("Stand-in");
        ProgramHost.waitFor(add, "F110011");
        View code = ProgramHost.withText(add.getWindow().getDecorView(), "F110011");
        View row = code;
        while (row.findViewById(R.id.add_attention) == null) {
            row = (View) row.getParent();
        }
        View icon = row.findViewById(R.id.add_attention);
        assertTrue(icon.isShown());
        assertEquals(48, icon.getWidth());
        assertEquals(48, icon.getHeight());
        int[] at = new int[2];
        int[] iconAt = new int[2];
        code.getLocationOnScreen(at);
        icon.getLocationOnScreen(iconAt);
        assertTrue(at[1] >= iconAt[1] && at[1] < iconAt[1] + icon.getHeight() && at[0] < iconAt[0]);

        icon.performClick();
        View added = row.findViewById(R.id.added);
        ProgramHost.waitUntil(added::isShown);
        assertTrue(added.isShown() && !icon.isShown());
        try (InputStream in = new URL("http://127.0.0.1:" + ProgramHost.server().port() + "/portfolio/stocks.json?pid=-1").openStream()) {
            String kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(kept, kept.contains("F110011"));
        }
    }
}
