/*
 * Creates a SnowBallFooter with no attributes, calls onFinish with a fresh SmartRefreshLayout, and
 * reads the footer's android.R.id.title text view to check that the finished text has replaced the
 * loading one.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnowBallFooterTest {

    /** A load-more that ends well says so, instead of still reading as loading. */
    @Test
    public void finishedLoadShowsItIsDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnowBallFooter footer = new SnowBallFooter(activity, null, 0);

        // The second argument, true, marks the load as successful.
        footer.onFinish(new SmartRefreshLayout(activity), true);

        assertEquals("加载完成", ((TextView) footer.findViewById(android.R.id.title)).getText().toString());
    }
}
