/*
 * Opens TimelineFeedbackActivity with one feedback option for timeline item 9000 and status 5001,
 * passed as a parcelable list extra. It checks the option's label, then checks that clicking the
 * option shows a toast and finishes the activity.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.TimelineFeedback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimelineFeedbackActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void dislikingAnItemHidesItAndCloses() throws Exception {
        ArrayList<TimelineFeedback> options = new ArrayList<>();
        // Only the label of this option is asserted below.
        options.add(new TimelineFeedback(5L, "不感兴趣", 0));
        TimelineFeedbackActivity feedback = Robolectric.buildActivity(TimelineFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineFeedbackActivity.class)
                        .putExtra("extra_timeline_id", 9000L).putExtra("extra_status_id", 5001L)
                        .putParcelableArrayListExtra("extra_feedback", options)).setup().get();
        RecyclerView list = feedback.findViewById(R.id.feedback_container);
        // The RecyclerView is measured and laid out by hand at 320 by 400 so that row 0 exists as
        // a child view; before layout, getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        TextView option = list.getChildAt(0).findViewById(R.id.filter_name);
        assertEquals("不感兴趣", option.getText().toString());

        option.performClick();
        // Idling the main looper for one second runs work posted to it up to that delay, and the
        // toast and finish are checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("将减少推荐类似内容", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
