/*
 * An ImageView that, on each measure pass while visible with positive spec sizes, decodes the
 * theme's placeholder drawable and shows the top part of it cut to the view's aspect ratio.
 * Exceptions from decoding or cropping are swallowed, leaving whatever image was set before.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sollenex.android.R;

import java.io.IOException;
import java.io.InputStream;

public class TopCropImageView extends AppCompatImageView {
    private int viewWidth;
    private int viewHeight;

    public TopCropImageView(Context context) {
        super(context);
    }

    public TopCropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TopCropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private Context context;
    private int placeholderResId;

    private void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        placeholderResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);

        final TypedValue placeholder = new TypedValue();
        // The android:src value read above is replaced by the resource resolved from the theme's
        // attr_placeholder, so the theme decides which image is cropped.
        context.getTheme().resolveAttribute(R.attr.attr_placeholder, placeholder, true);
        this.placeholderResId = placeholder.resourceId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The sizes come straight from the measure specs, so the crop follows the size the parent
        // offers rather than the final measured size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (viewWidth <= 0 || viewHeight <= 0 || getVisibility() != View.VISIBLE) {
            return;
        }

        try {
            // Decoding and cropping run again on every qualifying measure pass.
            setImageBitmap(decodeCroppedBitmap(getResources(), placeholderResId));
        } catch (Exception e) {
        }
    }

    // Crops the top part of the placeholder to the view's aspect ratio
    private Bitmap decodeCroppedBitmap(Resources res, int imagePath) {
        final InputStream placeholderIn = res.openRawResource(imagePath);
        final Bitmap placeholderB;
        // The stream is closed in finally even if decoding throws.
        try {
            placeholderB = BitmapFactory.decodeStream(placeholderIn);
        } finally {
            try {
                placeholderIn.close();
            } catch (IOException e) {
            }
        }
        int placeholderW = placeholderB.getWidth();

        // scale maps view pixels to bitmap pixels: a 1080-wide bitmap in a 540x300 view gives a
        // scale of 2 and keeps the top 600 rows. If that exceeds the bitmap height, createBitmap
        // throws and the catch in onMeasure leaves the image unchanged.
        float scale = placeholderW * 1.0f / viewWidth;
        int croppedViewH = (int) (viewHeight * scale);
        return Bitmap.createBitmap(placeholderB, 0, 0, placeholderW, croppedViewH);
    }
}
