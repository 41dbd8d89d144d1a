/*
 * Opens ImageActivity with three image URLs on the ProgramHost server, joined by commas, and with
 * the second as the current one. After the main looper idles, the ViewPager is at index 1 and
 * tv_image_number reads "2/3"; moving the pager to index 2 and idling again changes it to "3/3".
 * The counter is thus the pager's 0-based position plus one over the number of URLs.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void imagesOpenAtTheTappedOneAndCountAsTheyArePaged() {
        // The images come from the server that ProgramHost started, on the port it reports.
        String base = "http://127.0.0.1:" + ProgramHost.server().port() + "/img/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("extra_urls", base + "a.png," + base + "b.png," + base + "c.png")
                .putExtra("extra_current_url", base + "b.png");
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // Idling runs the work the screen posted, which moves the pager and fills the counter;
        // reading before it could see neither.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = images.findViewById(R.id.vp_images);
        TextView number = images.findViewById(R.id.tv_image_number);
        assertEquals(1, pager.getCurrentItem());
        // Index 1 shows as "2/3": position plus one, over the three URLs.
        assertEquals("2/3", number.getText().toString());

        // Each page change is followed by an idle so the counter update reaches the view before it
        // is read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", number.getText().toString());
    }
}
