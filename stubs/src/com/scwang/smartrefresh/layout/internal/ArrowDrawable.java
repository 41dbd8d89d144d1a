// Stand-in for SmartRefreshLayout's ArrowDrawable (not served).
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Stand-in for SmartRefreshLayout's ArrowDrawable (not served): a down arrow. */
public class ArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArrowDrawable() {
        paint.setColor(0xffaaaaaa);
    }

    /** Sets the arrow's colour. */
    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float w = r.width(), h = r.height(), cx = r.exactCenterX();
        paint.setStrokeWidth(Math.max(1f, w / 10f));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(cx, r.top, cx, r.bottom, paint);
        Path head = new Path();
        head.moveTo(r.left + w / 5f, r.bottom - h * 0.4f);
        head.lineTo(cx, r.bottom);
        head.lineTo(r.right - w / 5f, r.bottom - h * 0.4f);
        canvas.drawPath(head, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
