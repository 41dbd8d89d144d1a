/*
 * Opens the image picker through ImageSelectorBuilder with a count of 2 and multi selection,
 * backed by the Photos provider registered under the media authority. The picker's grid lists the
 * provider's three rows. Tapping all three leaves two selected and shows the limit toast. Menu
 * item 1 then finishes the picker with the first two paths as its result.
 */
package me.nereo.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.common.multiImageSelector.ImageSelectorBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

    @Test
    public void photosArePickedUpToTheCountAndHandedBackAsPaths() {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before the picker starts, so the picker's query is answered by Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        ImageSelectorBuilder.create(post).showCamera(true).count(2).multi().start(post, 1005);
        // start launches the picker for a result, so its intent is taken from the shadow and used
        // to build the picker directly.
        Intent intent = shadowOf(post).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();

        // Runs queued main-looper work so the grid holds the photos before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // The third tap goes past the count of 2 and is refused with the toast checked below.
            grid.getChildAt(i).findViewById(R.id.image).performClick();
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        shadowOf(picker).clickMenuItem(1);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    /** The phone's photos, newest first, as the media store answers them. */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the caller's projection as column names and ignores the uri, selection and
            // order; each row holds a path and then a file name, so addRow needs exactly two
            // columns in the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : new String[]{"c.jpg", "b.jpg", "a.jpg"}) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/" + name, name});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
