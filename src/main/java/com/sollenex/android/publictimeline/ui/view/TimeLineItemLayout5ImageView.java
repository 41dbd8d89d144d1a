/*
 * Image view whose height is set to 40 percent of its measured width, whatever height the parent
 * offers.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TimeLineItemLayout5ImageView extends AppCompatImageView {
    public TimeLineItemLayout5ImageView(Context context) {
        this(context, null);
    }

    public TimeLineItemLayout5ImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayout5ImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so the width is settled before it is reused.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast truncates: width 1080 gives 432 and width 1001 gives 400.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * 0.4));
    }
}
