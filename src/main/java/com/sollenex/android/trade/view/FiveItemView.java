/*
 * Custom View with the three standard constructors, so it can be created in code or from XML.
 * onDraw only delegates to View, so it draws nothing beyond its background.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FiveItemView extends View {

    public FiveItemView(Context context) {
        super(context);
    }

    public FiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
