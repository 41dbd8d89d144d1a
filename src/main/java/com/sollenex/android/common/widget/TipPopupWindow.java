/*
 * Shows a one-time tip bubble with text and a pointer triangle next to an anchor view. Whether the
 * tip was already seen is kept as a boolean preference under shownKey. When it is set, the
 * constructor skips building content and showAsDropDown dismisses instead of showing. Every
 * dismiss sets the preference, so closing the tip once stops it from appearing again. setGravity
 * must be called before showAsDropDown, because that is where the triangle is placed.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

public class TipPopupWindow extends PopupWindowWithMask {

    private Context context;

    private String shownKey;

    private TextView tipText;

    private View triangle;

    private View wrapper;

    // arrow placement: 1 left of the text, 2 right of it, 4 below it; otherwise aligned with the anchor's centre
    private int gravity = 3;

    public TipPopupWindow(Context context, String shownKey, String text) {
        super(context);
        this.context = context;
        this.shownKey = shownKey;

        // An already-seen tip gets no content view and no window setup, so tipText, triangle and
        // wrapper stay null.
        if (PreferenceHelper.getBoolean(shownKey, false, context)) {
            return;
        }

        initContent(text);
        removeMaskView();
    }

    private void removeMaskView() {
        // Sets a transparent background, wrap-content size and a focusable window. The interceptor
        // returns false, so touches are handled normally.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void initContent(String text) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_snb_shade_tips, null);
        tipText = (TextView) contentView.findViewById(R.id.snb_tip_text);
        triangle = contentView.findViewById(R.id.snb_tip_triangle);
        wrapper = contentView.findViewById(R.id.snb_tip_wrapper);
        tipText.setText(text);

        setContentView(contentView);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (anchor == null) {
            return;
        }

        // Same check as in the constructor. It also keeps layoutArrow away from views that were
        // never inflated for a seen tip.
        if (PreferenceHelper.getBoolean(shownKey, false, context)) {
            dismiss();
            return;
        }

        layoutArrow(anchor);

        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Places the triangle inside the bubble's RelativeLayout according to the gravity field; the
     * gravity passed to showAsDropDown is only forwarded to the base class. In the below and
     * default cases, the left margin is the anchor's centre x in window coordinates. For example,
     * an anchor at x 100 with width 40 gives a 120 px margin.
     */
    private void layoutArrow(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
        if (gravity == 4) {
            // Reinserting wrapper as the first child makes the triangle, which is drawn after it,
            // sit on top wherever the two overlap.
            final ViewGroup parent = (ViewGroup) wrapper.getParent();
            parent.removeView(wrapper);
            parent.addView(wrapper, 0);

            layoutParams.addRule(RelativeLayout.BELOW, wrapper.getId());
            layoutParams.leftMargin = loc[0] + anchor.getMeasuredWidth() / 2;

            triangle.setLayoutParams(layoutParams);
            triangle.setRotation(180);

            RelativeLayout.LayoutParams txtWrapperLp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            txtWrapperLp.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);
            wrapper.setLayoutParams(txtWrapperLp);
        } else if (gravity == 2) {
            final ViewGroup parent = (ViewGroup) wrapper.getParent();
            parent.removeView(wrapper);
            parent.addView(wrapper, 0);

            layoutParams.addRule(RelativeLayout.RIGHT_OF, wrapper.getId());
            // The -2 dp margin pulls the triangle 2 dp onto the bubble's edge.
            layoutParams.leftMargin = (int) DensityUtil.dpToPx(context, -2f);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            triangle.setRotation(90);
            triangle.setLayoutParams(layoutParams);
        } else if (gravity == 1) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = (int) DensityUtil.dpToPx(context, -2f);

            triangle.setRotation(-90);
            triangle.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams txtWrapperLp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            txtWrapperLp.addRule(RelativeLayout.RIGHT_OF, triangle.getId());
            wrapper.setLayoutParams(txtWrapperLp);
        } else {
            layoutParams.leftMargin = loc[0] + anchor.getMeasuredWidth() / 2;
            triangle.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        if (shownKey != null) {
            // Marks the tip as seen on every dismiss, including the one showAsDropDown makes for
            // an already-seen tip.
            PreferenceHelper.putBoolean(shownKey, true, context);
        }
        super.dismiss();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
