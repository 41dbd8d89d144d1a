/*
 * Opens the preview of three picked photos at index 1 from a PostStatusActivity. It deletes the
 * shown photo through the confirmation dialog, then checks the counter and the list handed back
 * when back is pressed.
 */
package me.nereo.multi_image_selector.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.PostStatusActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the class, before the posting screen is built.
        ProgramHost.startServer();
    }

    @Test
    public void aPickedPhotoIsDeletedFromThePreviewAndTheRestAreHandedBack() {
        Activity post = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"));
        // Index 1 is the second photo, so the counter reads 2/3: the position counted from one,
        // then the total.
        ImagePreviewActivity.startSelectedPreview(post, picked, 1, 1006);
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(post).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = preview.findViewById(R.id.tv_item_in_folder);
        assertEquals("2/3", counter.getText().toString());

        preview.findViewById(R.id.delete_image).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs queued main-looper work so the counter is updated after the delete is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        // Two photos remain, so the total in the counter drops to 2.
        assertEquals("1/2", counter.getText().toString());

        // Back finishes the preview with the result set; a.jpg and c.jpg keep their original
        // order.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
                shadowOf(preview).getResultIntent().getStringArrayListExtra("outputList"));
    }
}
