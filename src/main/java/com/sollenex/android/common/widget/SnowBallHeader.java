/*
 * Header for a SmartRefresh layout that shows a title, an arrow or progress image and a
 * last-updated line while the user pulls down to refresh. The constructor fills the shared static
 * labels, builds the date format from one of them and reads styled attributes. It then adds the
 * last-updated TextView to the center layout and seeds the update time. That time comes from
 * shared preferences keyed by the context class, unless the context is a FragmentActivity already
 * holding fragments, in which case it is set to now. onStateChanged swaps labels and the arrow per
 * state, and onFinish stamps a new time after a successful refresh. Both setPrimaryColor and
 * applyPrimaryColor also tint the last-updated text.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.sollenex.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class SnowBallHeader extends InternalClassics implements RefreshHeader {

    //<editor-fold desc="属性字段">
    public static String pullingText ;
    public static String refreshingText ;
    public static String loadingText ;
    public static String releaseText ;
    public static String finishText ;
    public static String failedText ;
    public static String updateFormat ;
    public static String secondaryText ;
    protected Date lastUpdateTime;
    protected TextView lastUpdateView;
    // Stays null when the constructor returns early for a FragmentActivity with fragments;
    // setLastUpdateTime then displays times but never stores them.
    protected SharedPreferences preferences;
    protected DateFormat dateFormat;
    // Prefix only; the constructor appends the context class name, so each activity class keeps
    // its own stored time.
    protected String lastUpdateKey = "LAST_UPDATE_TIME";
    protected boolean enableLastUpdate = true;
    //</editor-fold>

    //<editor-fold desc="构造方法">
    public SnowBallHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 静态字段初始化字符串文字
        if (pullingText == null) pullingText = context.getString(R.string.snb_header_pulling);
        if (refreshingText == null)  refreshingText = context.getString(R.string.snb_header_refreshing);
        if (loadingText == null) loadingText = context.getString(R.string.snb_header_loading);
        if (releaseText == null) releaseText = context.getString(R.string.snb_header_release);
        if (finishText == null) finishText = context.getString(R.string.snb_header_finish);
        if (failedText == null) failedText = context.getString(R.string.snb_header_failed);
        if (updateFormat == null) updateFormat = context.getString(R.string.snb_header_update);
        if (secondaryText == null) secondaryText = context.getString(R.string.snb_header_secondary);

        lastUpdateView = new TextView(context);
        lastUpdateView.setTextColor(0xff7c7c7c);
        // Built after the static labels are filled, because updateFormat is its pattern, and
        // before any setLastUpdateTime call, which formats with it.
        dateFormat = new SimpleDateFormat(updateFormat, Locale.getDefault());

        View arrowView = mArrowView;
        // This local is the same TextView as the field, so work on either changes one view.
        View lastUpdateView = this.lastUpdateView;
        View progressView = mProgressView;
        ViewGroup converter = mCenterLayout;
        DensityUtil density = new DensityUtil();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        LinearLayout.LayoutParams lpLastUpdate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 13 sets the top margin of the last-updated line, default 0 dp.
        lpLastUpdate.topMargin = ta.getDimensionPixelSize(13, density.dip2px(0.0F));
        // Index 4 gives a shared right margin (default 20 dp). Index 7, read after 3 and 6,
        // overrides both image sizes when present.
        lpProgress.rightMargin = ta.getDimensionPixelSize(4, density.dip2px(20.0F));
        lp.rightMargin = lpProgress.rightMargin;
        lp.width = ta.getLayoutDimension(3, lp.width);
        lp.height = ta.getLayoutDimension(3, lp.height);
        lpProgress.width = ta.getLayoutDimension(6, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(6, lpProgress.height);
        lp.width = ta.getLayoutDimension(7, lp.width);
        lp.height = ta.getLayoutDimension(7, lp.height);
        lpProgress.width = ta.getLayoutDimension(7, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(7, lpProgress.height);
        mFinishDuration = ta.getInt(9, mFinishDuration);
        // Index 8 turns the last-updated line on or off, and its visibility follows this flag here
        // and in onStateChanged.
        enableLastUpdate = ta.getBoolean(8, this.enableLastUpdate);
        // The integer at index 1 is an ordinal into SpinnerStyle; a number outside the enum's
        // range throws.
        mSpinnerStyle = SpinnerStyle.values()[ta.getInt(1, mSpinnerStyle.ordinal())];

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

        if (ta.hasValue(12)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(12, DensityUtil.dp2px(16.0F)));
        } else {
            mTitleText.setTextSize(16);
        }
        // The last-updated text size is read in pixels, or else set to 12 in setTextSize's default
        // sp unit.
        if (ta.hasValue(11)) {
            this.lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(11, DensityUtil.dp2px(12.0F)));
        } else {
            this.lastUpdateView.setTextSize(12);
        }
        if (ta.hasValue(10)) {
            setAccentColor(ta.getColor(10, 0));
        }

        if (ta.hasValue(0)) {
            // Calls applyPrimaryColor directly, so the last-updated line is tinted along with the
            // superclass colors.
            applyPrimaryColor(ta.getColor(0, 0));
        }
        ta.recycle();

        lastUpdateView.setId(4);
        // GONE removes the line from layout entirely when the feature is off.
        lastUpdateView.setVisibility(enableLastUpdate ? VISIBLE : GONE);
        converter.addView(lastUpdateView, lpLastUpdate);

        // Editor previews show the refreshing label; at run time the header starts on the pulling
        // label.
        mTitleText.setText(isInEditMode() ? refreshingText : pullingText);

        // If the context is a FragmentActivity whose support FragmentManager already lists
        // fragments, the time becomes now and the constructor returns before preferences are
        // touched. Any Throwable here is printed, and the preference path below runs instead.
        try {
            if (context instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        setLastUpdateTime(new Date());
                        return;
                    }
                }
            }
        } catch (Throwable $Throwable) {
            $Throwable.printStackTrace();
        }

        // For an activity class com.example.MainActivity the key becomes
        // LAST_UPDATE_TIMEcom.example.MainActivity. A missing stored value defaults to now, and
        // setLastUpdateTime then writes the value back under that key.
        lastUpdateKey += context.getClass().getName();
        preferences = context.getSharedPreferences("SnowBallHeader", Context.MODE_PRIVATE);
        lastUpdateTime = new Date(preferences.getLong(lastUpdateKey, System.currentTimeMillis()));
        setLastUpdateTime(lastUpdateTime);
    }

    public SnowBallHeader(Context context) {
        this(context, null);
    }

    public SnowBallHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    //</editor-fold>

    //<editor-fold desc="RefreshHeader">

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mArrowView.setVisibility(VISIBLE); //显示下拉箭头
        if (success) {
            mTitleText.setText(finishText);
            // After a successful refresh the shown and stored time move to now; a failure keeps
            // the old time and only swaps the label.
            if (lastUpdateTime != null) {
                setLastUpdateTime(new Date());
            }
        } else {
            mTitleText.setText(failedText);
        }
        return super.onFinish(refreshLayout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = mArrowView;
        View lastUpdateView = this.lastUpdateView;
        // None restores the last-updated line, then falls through to PullDownToRefresh for the
        // pulling label and a 0 degree arrow. Loading uses INVISIBLE when the line is enabled,
        // which keeps its space, and GONE otherwise. States without a case leave the view
        // unchanged.
        switch (newState) {
            case None:
                lastUpdateView.setVisibility(enableLastUpdate ? VISIBLE : GONE);
            case PullDownToRefresh:
                mTitleText.setText(pullingText);
                arrowView.setVisibility(VISIBLE); //显示下拉箭头
                arrowView.animate().rotation(0); //（这种效果是：向下转）
                break;
            case Refreshing:
            case RefreshReleased:
                mTitleText.setText(refreshingText);
                arrowView.setVisibility(GONE);//隐藏箭头
                break;
            case ReleaseToRefresh:
                mTitleText.setText(releaseText);
                arrowView.animate().rotation(180);
                break;
            case ReleaseToTwoLevel:
                mTitleText.setText(secondaryText);
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                lastUpdateView.setVisibility(enableLastUpdate ? INVISIBLE : GONE);
                mTitleText.setText(loadingText);
                break;
        }
    }

    @Override
    public InternalClassics setPrimaryColor(@ColorInt int primaryColor) {
        // Routing through applyPrimaryColor keeps the last-updated text tinted whenever the
        // library or a caller sets the primary color.
        return applyPrimaryColor(primaryColor);
    }
    //</editor-fold>

    //<editor-fold desc="API">
    public SnowBallHeader setLastUpdateTime(Date time) {
        // Shows the time with dateFormat. When preferences exist and the view is not in edit mode,
        // it also stores the epoch milliseconds under lastUpdateKey.
        lastUpdateTime = time;
        lastUpdateView.setText(dateFormat.format(time));
        if (preferences != null && !isInEditMode()) {
            preferences.edit().putLong(lastUpdateKey, time.getTime()).apply();//保存最后一次更新的时间用以显示
        }
        return this;
    }

    public SnowBallHeader applyPrimaryColor(@ColorInt int primaryColor) {
        // Keeps the primary color's RGB and forces alpha 0xcc; for example, 0xff3366ff gives text
        // color 0xcc3366ff. The superclass result is cast back to SnowBallHeader for chaining.
        lastUpdateView.setTextColor(0xcc000000 | (primaryColor & 0x00ffffff));
        return (SnowBallHeader) super.setPrimaryColor(primaryColor);
    }

    //</editor-fold>
}
