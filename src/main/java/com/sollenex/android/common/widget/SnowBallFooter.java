/*
 * Footer for a SmartRefresh layout that shows a text label and an arrow or progress image while
 * the user pulls up to load more. The constructor fills the shared static labels and reads styled
 * attributes for image sizes, drawables, text size, colors, finish duration and spinner style.
 * onStateChanged then swaps the label and the arrow as the layout moves between states.
 * setNoMoreData puts the footer into a fixed "nothing more" mode, in which onStartAnimator,
 * onFinish and onStateChanged leave the view alone. Because the labels are static, changing one
 * affects every footer instance.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.sollenex.android.R;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class SnowBallFooter extends InternalClassics<SnowBallFooter> implements RefreshFooter {

    //<editor-fold desc="属性字段">
    public static String pullingText ;
    public static String releaseText ;
    public static String loadingText ;
    public static String refreshingText ;
    public static String finishText ;
    public static String failedText ;
    public static String nothingText ;
    // True while the footer is in the no-more-data state; it is set only through setNoMoreData and
    // checked by the three callbacks that freeze the view.
    protected boolean noMoreData = false;
    //</editor-fold>

    //<editor-fold desc="构造方法">
    public SnowBallFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each static label is loaded only while it is still null, so the first footer built fills
        // them from resources, and any value assigned before or after that is kept for all
        // instances.
        if (pullingText == null) pullingText = context.getString(R.string.snb_footer_pulling);
        if (releaseText == null)  releaseText = context.getString(R.string.snb_footer_release);
        if (loadingText == null)  loadingText = context.getString(R.string.snb_footer_loading);
        if (refreshingText == null) refreshingText = context.getString(R.string.snb_footer_refreshing);
        if (finishText == null) finishText = context.getString(R.string.snb_footer_finish);
        if (failedText == null) failedText = context.getString(R.string.snb_footer_failed);
        if (nothingText == null) nothingText = context.getString(R.string.snb_footer_nothing);

        View arrowView = mArrowView;
        View progressView = mProgressView;
        DensityUtil density = new DensityUtil();
        mTitleText.setTextColor(0xff666666);
        // Layout editor previews show the loading label; at run time the footer starts on the
        // pulling label.
        mTitleText.setText(isInEditMode() ? loadingText : pullingText);
        TypedArray ta = context.obtainStyledAttributes(attrs,  R.styleable.SnowBallFooter);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // Index 4 gives a single right margin in pixels, defaulting to 20 dp, and the arrow copies
        // the progress image's value.
        lpProgress.rightMargin = ta.getDimensionPixelSize(4,  density.dip2px(20.0F));
        lp.rightMargin = lpProgress.rightMargin;
        // Index 3 sizes the arrow and index 6 sizes the progress image; index 7 is read afterwards
        // and overrides both when present, because each read falls back to the value already set.
        lp.width = ta.getLayoutDimension(3, lp.width);
        lp.height = ta.getLayoutDimension(3, lp.height);
        lpProgress.width = ta.getLayoutDimension(6, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(6, lpProgress.height);
        lp.width = ta.getLayoutDimension(7, lp.width);
        lp.height = ta.getLayoutDimension(7, lp.height);
        lpProgress.width = ta.getLayoutDimension(7, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(7, lpProgress.height);
        mFinishDuration = ta.getInt(8, mFinishDuration);
        // The integer at index 1 is used as an ordinal into SpinnerStyle, defaulting to the
        // current style's ordinal; a number outside the enum's range throws.
        mSpinnerStyle = SpinnerStyle.values()[ta.getInt(1, mSpinnerStyle.ordinal())];

        // A drawable from the attributes replaces the arrow image; otherwise a library arrow
        // drawable in gray 0xff666666 is created. The progress image at index 5 follows the same
        // pattern.
        if (ta.hasValue(2)) {
            mArrowView.setImageDrawable(ta.getDrawable(2));
        } else {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }
        if (ta.hasValue(5)) {
            mProgressView.setImageDrawable(ta.getDrawable(5));
        } else {
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressView.setImageDrawable(mProgressDrawable);
        }

        // A size from index 10 is applied in pixels; without it the title gets 16 in setTextSize's
        // default sp unit.
        if (ta.hasValue(10)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(10, DensityUtil.dp2px(16.0F)));
        } else {
            mTitleText.setTextSize(16);
        }
        if (ta.hasValue(9)) {
            setAccentColor(ta.getColor(9, 0));
        }

        if (ta.hasValue(0)) {
            setPrimaryColor(ta.getColor(0, 0));
        }
        ta.recycle();
    }

    public SnowBallFooter(Context context) {
        this(context, null);
    }

    public SnowBallFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //</editor-fold>

    //<editor-fold desc="RefreshFooter">

    @Override
    public void onStartAnimator(@NonNull RefreshLayout kernel, int height, int extendHeight) {
        // In no-more-data mode the superclass start animation is skipped.
        if (!noMoreData) {
            super.onStartAnimator(kernel, height, extendHeight);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout kernel, boolean success) {
        // Shows the finished or failed label and returns the superclass result. In no-more-data
        // mode the nothing label stays and 0 is returned without calling the superclass.
        if (!noMoreData) {
            mTitleText.setText(success ? finishText : failedText);
            return super.onFinish(kernel, success);
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // Primary colors are forwarded only for the FixedBehind spinner style; for any other style
        // the call does nothing.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }

    //</editor-fold>

    //<editor-fold desc="RefreshFooter">
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Only a real change touches the view, so repeated calls with the same value do nothing,
        // and the method always returns true. Leaving the mode restores the pulling label and the
        // arrow.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            View arrowView = mArrowView;
            if (noMoreData) {
                mTitleText.setText(nothingText);
                arrowView.setVisibility(GONE);
            } else {
                mTitleText.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = mArrowView;
        // In no-more-data mode every state change is ignored. None shows the arrow and then falls
        // through to share the pulling label and the 180 degree rotation with PullUpToLoad. States
        // without a case leave the view unchanged.
        if (!noMoreData) {
            switch (newState) {
                case None:
                    arrowView.setVisibility(VISIBLE);
                    // falls through
                case PullUpToLoad:
                    mTitleText.setText(pullingText);
                    arrowView.animate().rotation(180);
                    break;
                case Loading:
                case LoadReleased:
                    arrowView.setVisibility(GONE);
                    mTitleText.setText(loadingText);
                    break;
                case ReleaseToLoad:
                    mTitleText.setText(releaseText);
                    arrowView.animate().rotation(0);
                    break;
                case Refreshing:
                    mTitleText.setText(refreshingText);
                    arrowView.setVisibility(GONE);
                    break;
                case LoadFinish:
                    mTitleText.setText(finishText);
                    arrowView.setVisibility(VISIBLE);
                    // rotationBy adds 90 degrees to the arrow's current angle instead of setting
                    // an absolute one.
                    arrowView.animate().rotationBy(90);
                    break;
            }
        }
    }
    //</editor-fold>
}
