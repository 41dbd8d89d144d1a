/*
 * Checks the two ways out of the featured-topics screen against the class's local server. The test
 * opens TopicFeaturedListActivity and clicks the second child of topic_featured_topics, then
 * compares the count line on the TopicWordActivity that opens. It then clicks the first data row
 * of topic_featured_list and expects a SpecialDetailActivity that shows the special's text.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicFeaturedListActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void featuredTopicOpensItsTopicPage() throws Exception {
        Activity featured = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), TopicFeaturedListActivity.class), 1000);
        assertTrue(ProgramHost.visibleTexts(featured).contains("Platforms listed in Hong Kong"));
        ViewGroup topics = featured.findViewById(R.id.topic_featured_topics);
        // Index 1 is the second child of the group, and the same view is clicked below.
        assertEquals("hk tech", ((TextView) topics.getChildAt(1)).getText().toString());

        topics.getChildAt(1).performClick();
        // Both next screens are read from the featured activity's shadow, since that activity
        // started each of them.
        Activity topic = ProgramHost.run(shadowOf(featured).getNextStartedActivity(), 1000);
        assertTrue(topic instanceof TopicWordActivity);
        assertEquals("55 人关注  |  1 条讨论", ((TextView) topic.findViewById(R.id.hash_tag_status_count)).getText().toString());

        ListView specials = featured.findViewById(R.id.topic_featured_list);
        // ListView positions count header views, so getHeaderViewsCount() selects the first data
        // row, while position 0 would land on a header.
        shadowOf(specials).performItemClick(specials.getHeaderViewsCount());
        Activity special = ProgramHost.run(shadowOf(featured).getNextStartedActivity(), 1000);
        String texts = ProgramHost.visibleTexts(special).toString();
        assertTrue(texts, special instanceof SpecialDetailActivity && texts.contains("Who pays, and how steadily"));
    }
}
