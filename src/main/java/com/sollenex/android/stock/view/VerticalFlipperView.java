package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * A ViewFlipper whose rows slide up: the next row comes in from below while the shown one leaves
 * upward.
 */
public class VerticalFlipperView extends ViewFlipper {

    public VerticalFlipperView(Context context) {
        this(context, null);
    }

    public VerticalFlipperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Replaces the rows with the given views, in order.
     */
    public void setViewList(List<View> views) {
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }
}
