/*
 * Builds, in a plain Robolectric activity, a vertical layout that holds a header which scrolls
 * sideways and a HorizontalListView with two rows. Each row wraps a 3000-pixel-wide child in a
 * HorizontalScrollView carrying the id R.id.horizontal_scroll_view. The list is tied to the header
 * through setmListHead. The test then drags the header and checks that every row's scroll view
 * ends at the header's horizontal offset, finding each row's scroll view by that id.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.view.HorizontalScrollChangeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /** Dragging the header row sideways scrolls the list's rows with it. */
    @Test
    public void draggingTheHeadScrollsTheRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollChangeView head = new HorizontalScrollChangeView(activity);
        // The wide child makes the header's content wider than its view, so a drag has room to
        // move it; without it getScrollX would stay 0.
        head.addView(wide(activity));
        root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        HorizontalListView list = new HorizontalListView(activity);
        list.setmListHead(head);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = new FrameLayout(activity);
                HorizontalScrollView scroll = new HorizontalScrollView(activity);
                // This id is how the assertions below find each row's scroll view.
                scroll.setId(R.id.horizontal_scroll_view);
                scroll.addView(wide(activity));
                row.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);
        // The drag only means something once layout has given the header a width and the list has
        // built both rows, "a" and "b".
        assertTrue(ProgramHost.waitUntil(() -> head.getWidth() > 0 && list.getChildCount() == 2));

        // A leftward drag of 300 is expected to raise the header's scrollX above zero, as the next
        // assertion checks.
        ProgramHost.drag(head, -300, 0);

        assertTrue(head.getScrollX() > 0);
        // Every laid-out row is checked against the header, not only the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(head.getScrollX(), list.getChildAt(i).findViewById(R.id.horizontal_scroll_view).getScrollX());
        }
    }

    private static View wide(Activity activity) {
        View view = new View(activity);
        // The width reaches well beyond the visible area, so both the header and the rows can
        // scroll sideways.
        view.setMinimumWidth(3000);
        view.setMinimumHeight(100);
        return view;
    }
}
