/*
 * Opens the cube topic screen in picker mode and checks the pick limit and the result handed back.
 * The test collects every visible tile below the list headers and clicks them all in order. Once
 * more than ten are picked it expects the refusal toast. It then triggers the next menu item and
 * reads the picked topics from the result intent's serializable extra.
 */
package com.sollenex.android.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.cube.model.CubeTopic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CubeTopicActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The topic picker shows the server's thirteen topics (it asks for 27) in five rows of tiles; the eleventh pick is refused, next hands ten back. */
    @Test
    public void atMostTenPickedTopicsGoBack() throws Exception {
        Activity picker = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), CubeTopicActivity.class)
                .putExtra("extra_picker", true), 1000);
        ListView list = (ListView) picker.findViewById(R.id.list);
        List<View> tiles = new ArrayList<>();
        // Starts after the header rows; each row is a group of tiles. Hidden tiles in a partly
        // filled row are skipped, so only real topics are clicked.
        for (int row = list.getHeaderViewsCount(); row < list.getChildCount(); row++) {
            ViewGroup tilesOfRow = (ViewGroup) list.getChildAt(row);
            for (int i = 0; i < tilesOfRow.getChildCount(); i++) {
                if (tilesOfRow.getChildAt(i).getVisibility() == View.VISIBLE) {
                    tiles.add(tilesOfRow.getChildAt(i));
                }
            }
        }
        // The adapter counts tile rows, not topics: five rows beyond the headers.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        for (View tile : tiles) {
            tile.performClick();
        }
        // Only the latest toast is read, so this holds if the last over-limit click raised it.
        assertEquals(picker.getString(R.string.cube_topic_tip_at_most), ShadowToast.getTextOfLatestToast());

        // The menu item is clicked through the shadow, which runs the activity's option-item
        // handling without a visible toolbar.
        shadowOf(picker).clickMenuItem(R.id.action_next);
        @SuppressWarnings("unchecked")
        List<CubeTopic> picked = (List<CubeTopic>) shadowOf(picker).getResultIntent().getSerializableExtra("extra_topics");
        assertEquals(10, picked.size());
        assertTrue(picker.isFinishing());
    }
}
