/*
 * Glide bitmap transformation that redraws each source bitmap with rounded corners of one fixed
 * radius. transform ignores the requested output size and passes the source to roundBitmap.
 * roundBitmap takes a same-size ARGB_8888 bitmap from Glide's pool, or allocates one, and paints
 * the source through a clamped BitmapShader into an anti-aliased rounded rectangle. getId puts the
 * radius into the key, so results with different radii are kept apart.
 */
package com.sollenex.android.foundation.imagecache.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {

    private float radius = 0f;
    public GlideRoundTransform(Context context) {
        // With a radius of 0, drawRoundRect draws a plain rectangle, so corners stay square.
        this(context, 0);
    }

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // The pool may have no bitmap of this size and config, so a fresh one is allocated.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // For example, a radius of 8 gives the class name followed by "8"; fractional radii are
        // rounded, so 7.6 and 8 share an id.
        return getClass().getName() + Math.round(radius);
    }
}
