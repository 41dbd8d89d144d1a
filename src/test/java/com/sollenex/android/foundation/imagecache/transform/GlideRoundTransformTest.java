/*
 * Checks the rounded-corner transform under native graphics, so pixels are really drawn. A 100×100
 * red bitmap goes through a radius-4 transform, and its corner pixel at (3, 3) must stay red; a 40
 * radius would cut it away. A second transform made with radius 40 must not share the first one's
 * cache id.
 */
package com.sollenex.android.foundation.imagecache.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GlideRoundTransformTest {

    /** A small-corner transform keeps its corners and its cache id when a large-corner one is made after it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTransformRoundsWithItsOwnRadius() {
        GlideRoundTransform small = new GlideRoundTransform(RuntimeEnvironment.getApplication(), 4);
        GlideRoundTransform large = new GlideRoundTransform(RuntimeEnvironment.getApplication(), 40);
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // The adapter pool keeps no bitmaps, so the transform makes its own output bitmap.
        Bitmap rounded = small.transform(new BitmapPoolAdapter(), image, 100, 100);
        assertEquals(Color.RED, rounded.getPixel(3, 3));
        assertNotEquals(small.getId(), large.getId());
    }
}
