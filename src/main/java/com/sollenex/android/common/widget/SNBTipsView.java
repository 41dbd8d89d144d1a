/*
 * Shows a one-time tip bubble over an Activity's content. The constructor decides whether the tip
 * may appear, then inflates it and attaches it, hidden, to the content root. positionAt or
 * anchorTo then place the bubble, its arrow and a close button on one side, and show makes it
 * visible. Tapping the tip stores the tipKey flag in preferences, so later instances with the same
 * key stay empty and never show. Calls go in the order construct, position, show; positioning an
 * instance whose constructor returned early does nothing.
 */
package com.sollenex.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;

public class SNBTipsView extends FrameLayout implements View.OnClickListener {

    private View tipsWrapper;
    private View tipWrapper;
    private View arrowView;
    private View closeLeftView;
    private View closeRightView;
    private TextView tipText;
    private String tipKey;
    private Context context;
    /**
     * True only when the constructor passed both checks and the tip has not been tapped; show
     * reads it to decide visibility.
     */
    private boolean shown = false;


    public SNBTipsView(Context context, String tipKey, String appVersion, String text) {
        super(context);

        this.context = context;
        this.tipKey = tipKey;

        // Starts hidden, so the view stays GONE even when an early return below leaves it without
        // children.
        setVisibility(GONE);

        // Continues only when appVersion is null, empty or a prefix of the literal "1.0.0"; for
        // example "1.0" continues and "2.0" returns.
        if (!TextUtils.isEmpty(appVersion) && !"1.0.0".startsWith(appVersion)) {
            return;
        }

        // A stored true under tipKey means the tip was tapped before, so nothing is inflated.
        if (PreferenceHelper.getBoolean(tipKey, false, context)) {
            return;
        }

        shown = true;

        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.widget_snb_tips, this);
        // The context must be an Activity or this cast throws; the tip is added on top of the
        // Activity's content root with the WRAP_CONTENT params set above.
        ViewGroup viewGroup = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        viewGroup.addView(this);

        tipText = (TextView) findViewById(R.id.snb_tip_text);
        arrowView = findViewById(R.id.snb_tip_triangle);
        tipWrapper = findViewById(R.id.snb_tip_wrapper);
        tipsWrapper = findViewById(R.id.tips_wrapper);
        closeLeftView = findViewById(R.id.tip_close_left);
        closeRightView = findViewById(R.id.tip_close_right);

        tipText.setText(text);

        // One listener covers the whole view, so a tap anywhere on the bubble dismisses it for
        // good.
        setOnClickListener(this);
    }

    public SNBTipsView(Context context, String tipKey, String text) {
        this(context, tipKey, null, text);
    }

    /**
     * Places the tip below a point in window coordinates, where location[0] is x, location[1] is y
     * and height is the anchor's height, so the top margin is y + height/2 + 10 px + topOffset.
     * Returns this for chaining.
     */
    public SNBTipsView positionAt(int[] location, int height, int leftOffset, int topOffset) {
        // No children means the constructor returned early, so there is nothing to place.
        if (getChildCount() == 0) {
            return this;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.topMargin = location[1] + height / 2 + 10 + topOffset;
        this.setLayoutParams(layoutParams);

        int screenWidth = DensityUtil.getScreenWidth(context);

        ViewGroup.MarginLayoutParams layoutParamsArrow = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        int elementLeftPosition = location[0];

        int realArrowLeftMargin = screenWidth / 2;

        // The arrow sits 30dp short of the right screen edge, whatever the anchor x.
        layoutParamsArrow.leftMargin = screenWidth - (int) DensityUtil.dipToPx(30);

        arrowView.setLayoutParams(layoutParamsArrow);

        RelativeLayout.LayoutParams layoutParamsWrapper = (RelativeLayout.LayoutParams) tipWrapper.getLayoutParams();

        int realLeftMargin = (int) DensityUtil.dipToPx(30);

        // realArrowLeftMargin is on both sides, so this reduces to location[0] + leftOffset < 0.
        // For example, x 20 with leftOffset -40 gives -20 and takes the left-aligned branch, while
        // x 0 with offset 0 takes the right-aligned one.
        if (elementLeftPosition + realArrowLeftMargin + leftOffset < realArrowLeftMargin) {

            // getLeft values come from the last layout pass and are 0 before the first one; a gap
            // under 30 px shrinks the wrapper margin from 30dp to 10dp.
            int leftArrowLeftMargin = arrowView.getLeft() - tipWrapper.getLeft();
            if (leftArrowLeftMargin < 30)
                realLeftMargin = (int) DensityUtil.dipToPx(10);

            layoutParamsWrapper.leftMargin = realLeftMargin;
            closeRightView.setVisibility(VISIBLE);
            closeLeftView.setVisibility(GONE);
        } else {
            int rightArrowRightMargin = tipWrapper.getRight() - arrowView.getRight();
            if (rightArrowRightMargin < 30)
                realLeftMargin = (int) DensityUtil.dipToPx(10);

            // Right-aligns the bubble and moves the close button to the left, mirroring the branch
            // above.
            layoutParamsWrapper.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsWrapper.rightMargin = realLeftMargin;
            closeRightView.setVisibility(GONE);
            closeLeftView.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Same placement as positionAt, but measured from a view's window position and measured size,
     * which stay 0 until that view has been measured.
     */
    public SNBTipsView anchorTo(View targetView, int leftOffset, int topOffset) {
        if (targetView == null || getChildCount() == 0) {
            return this;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        layoutParams.topMargin = location[1] + targetView.getMeasuredHeight() / 2 + 10 + topOffset;
        this.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams layoutParamsArrow = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        int elementLeftPosition = location[0];

        // The target's horizontal centre plus leftOffset picks the side. For example, x 100, width
        // 200 and offset 0 give 200, and on a 1080 px screen 200 < 540 takes the left-aligned
        // branch.
        int realArrowLeftMargin = elementLeftPosition + targetView.getMeasuredWidth() / 2 + leftOffset;
        layoutParamsArrow.leftMargin = targetView.getMeasuredWidth() - (int) DensityUtil.dipToPx(30);
        arrowView.setLayoutParams(layoutParamsArrow);

        int screenWidth = DensityUtil.getScreenWidth(context);

        RelativeLayout.LayoutParams layoutParamsWrapper = (RelativeLayout.LayoutParams) tipWrapper.getLayoutParams();

        int realLeftMargin = (int) DensityUtil.dipToPx(30);
        if (realArrowLeftMargin < screenWidth / 2) {

            int leftArrowLeftMargin = arrowView.getLeft() - tipWrapper.getLeft();
            if (leftArrowLeftMargin < 30)
                realLeftMargin = (int) DensityUtil.dipToPx(10);

            layoutParamsWrapper.leftMargin = realLeftMargin;
            closeRightView.setVisibility(VISIBLE);
            closeLeftView.setVisibility(GONE);
        } else {
            int rightArrowRightMargin = tipWrapper.getRight() - arrowView.getRight();
            if (rightArrowRightMargin < 30)
                realLeftMargin = (int) DensityUtil.dipToPx(10);

            layoutParamsWrapper.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsWrapper.rightMargin = realLeftMargin;
            closeRightView.setVisibility(GONE);
            closeLeftView.setVisibility(VISIBLE);
        }

        return this;
    }

    public void show() {
        // Only an instance that passed the constructor checks and was not tapped becomes visible;
        // any other only logs.
        if (shown)
            setVisibility(VISIBLE);

        Logger2.debug("SNBTipsView", "show visible:" + shown);
    }

    @Override
    public void onClick(View v) {
        // Storing the flag makes every later SNBTipsView with this tipKey return early from its
        // constructor.
        PreferenceHelper.putBoolean(tipKey, true, context);
        setVisibility(GONE);
        shown = false;
    }

    /**
     * hide, hideIfShowing and dismiss change only visibility and leave shown set, so show can
     * bring the tip back.
     */
    public void hideIfShowing() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        hide();
    }

    public SNBTipsView setLocation(int[] location, int height, int leftOffset, int topOffset) {
        return positionAt(location, height, leftOffset, topOffset);
    }
}
