/*
 * Opens PreviewActivity on three image paths given in the "extra_images" extra and checks that its
 * page counter follows the pager. It then triggers the menu item with id 1 and checks that the
 * screen finishes with RESULT_OK.
 */
package com.sollenex.android.common.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void photosArePagedWithTheirCountAndSendReturnsOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putStringArrayListExtra(
                "extra_images", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg")));
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The counter starts at "1/3": the first page of the three paths.
        assertTrue(ProgramHost.visibleTexts(preview).contains("1/3"));
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(2);
        // The pager's position is zero-based, so item 2 is the third page. Idling the looper runs
        // the page-change work that rewrites the counter to "3/3".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProgramHost.visibleTexts(preview).contains("3/3"));

        // The menu item with id 1 is the one the test name calls send.
        shadowOf(preview).clickMenuItem(1);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }
}
