/*
 * Checks RatingTipsUtils.shouldShowRatingTips against the last show time and show count it reads
 * through PreferenceHelper, changing the stored values between calls. With nothing stored the
 * prompt is allowed; a last show 5 days ago blocks it; 20 days ago allows it with a count of 1 and
 * blocks it with 2; a last show 101 days ago allows it again, and the count then reads back as 0.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sollenex.android.base.preferences.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingTipsUtilsTest {

    @Test
    public void theRatingPromptComesAtMostTwiceAndNotWithin14DaysAndItsCountResetsAfter100() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = RuntimeEnvironment.getApplication();
        // One day in milliseconds, so each stored time below is now minus a whole number of days.
        long day = 86400000L;
        assertTrue(RatingTipsUtils.shouldShowRatingTips(screen));

        PreferenceHelper.putLong("key_rating_tips_show_time", System.currentTimeMillis() - 5 * day, context);
        assertFalse(RatingTipsUtils.shouldShowRatingTips(screen));

        PreferenceHelper.putLong("key_rating_tips_show_time", System.currentTimeMillis() - 20 * day, context);
        PreferenceHelper.putInt("key_rating_tips_show_count", 1, context);
        // At 20 days the 14-day gap has passed, so the count alone decides this call and the next.
        assertTrue(RatingTipsUtils.shouldShowRatingTips(screen));
        PreferenceHelper.putInt("key_rating_tips_show_count", 2, context);
        assertFalse(RatingTipsUtils.shouldShowRatingTips(screen));

        PreferenceHelper.putLong("key_rating_tips_show_time", System.currentTimeMillis() - 101 * day, context);
        // With the last show 101 days back, the count of 2 stored above no longer blocks the
        // prompt.
        assertTrue(RatingTipsUtils.shouldShowRatingTips(screen));
        // The -1 default tells a stored 0 apart from a missing key.
        assertEquals(0, PreferenceHelper.getInt("key_rating_tips_show_count", -1, context));
    }
}
