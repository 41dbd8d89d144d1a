package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose first row is a header over a picture; pulling the list down at its top enlarges
 * the picture, and letting go shrinks it back.
 */
public class PullToZoomListView extends ListView {

    private FrameLayout headerContainer;
    private ImageView zoomView;
    private float lastY = -1;
    private float scale = 1f;

    public PullToZoomListView(Context context) {
        this(context, null);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        zoomView = new ImageView(context);
        zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addHeaderView(headerContainer);
    }

    /**
     * The header's own views sit on top of the picture and set the header's height. A later call's
     * header takes the place of the one before; the picture stays.
     */
    public void setContentHeader(View contentHeader) {
        headerContainer.removeViews(1, headerContainer.getChildCount() - 1);
        headerContainer.addView(contentHeader);
    }

    public void setZoomBitmap(Bitmap bitmap) {
        zoomView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                boolean atTop = getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0;
                if (lastY >= 0 && atTop && headerContainer.getHeight() > 0) {
                    float next = scale + (ev.getY() - lastY) / headerContainer.getHeight();
                    if (next > 1f || scale > 1f) {
                        setZoom(Math.min(2f, Math.max(1f, next)));
                        lastY = ev.getY();
                        return true;
                    }
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                setZoom(1f);
                break;
            default:
                lastY = ev.getY();
        }
        return super.onTouchEvent(ev);
    }

    private void setZoom(float scale) {
        this.scale = scale;
        zoomView.setScaleX(scale);
        zoomView.setScaleY(scale);
    }
}
