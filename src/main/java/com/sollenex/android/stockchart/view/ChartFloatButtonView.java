/*
 * Forwards presses on move, zoom and full-screen buttons to a single
 * OnChartFloatButtonClickListener. The expand toggle hides or shows the wrapper holding the move
 * and zoom buttons, and its state is saved to preferences so new instances start the same way.
 * Each long-press callback on left or right moves by a step that grows to 3 while held and resets
 * on release. setPeriod sizes the top wrapper to the matching chart's top height and shows either
 * the top or the bottom wrapper. For that reason, setKlineView and setStockChartView must be
 * called before setPeriod.
 */
package com.sollenex.android.stockchart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.PrefsUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Floating buttons over the chart for moving, zooming, expanding and full screen.
 */
@SuppressLint("ResourceType")
public class ChartFloatButtonView extends FrameLayout implements View.OnClickListener, LongPressImageButton.OnLongPressListener {

    private KlineChartView klineChartView;
    private StockChartView stockChartView;

    private LinearLayout topChartWrapper;
    private ImageButton expandButton;

    private LinearLayout expandWrapper;
    private LongPressImageButton leftButton;
    private LongPressImageButton rightButton;
    private LongPressImageButton plusButton;
    private LongPressImageButton minusButton;

    private FrameLayout bottomChartWrapper;
    private ImageButton fullScreenButton;
    private ImageButton fullScreenTopButton;

    private int expandIconRes;
    private int collapseIconRes;
    private String period;
    private OnChartFloatButtonClickListener listener;
    private boolean fullScreen = false;
    /**
     * Move size used for long presses on left and right. It is reset to 1 on release and raised up
     * to 3 by longPressRunnable.
     */
    private int pressStep = 1;
    /**
     * Allows only one acceleration chain per press; cleared in onLongPressRelease.
     */
    private boolean accelerationPosted = false;
    /**
     * Margins are set on the first layout only, so later width changes do not re-align them.
     */
    private boolean layoutDone = false;
    /**
     * Periods other than 1d and 5d that setPeriod routes to the stock chart instead of the kline
     * chart.
     */
    private List<String> klinePeriods;

    public ChartFloatButtonView(Context context, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;
        // Index order matters: 0 is the collapse icon and 1 the expand icon, read back by position
        // below. A missing attribute yields 0.
        int[] attrs = {R.attr.attr_ic_chart_float_btn_collapse, R.attr.attr_ic_chart_float_btn_expand};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        collapseIconRes = ta.getResourceId(0, 0);
        expandIconRes = ta.getResourceId(1, 0);
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.view_chart_float_button, this);
        topChartWrapper = (LinearLayout) findViewById(R.id.float_btn_top_chart_wrapper);
        expandButton = (ImageButton) findViewById(R.id.float_btn_expand);
        expandWrapper = (LinearLayout) findViewById(R.id.float_btn_expand_wrapper);
        leftButton = (LongPressImageButton) findViewById(R.id.float_btn_left);
        rightButton = (LongPressImageButton) findViewById(R.id.float_btn_right);
        plusButton = (LongPressImageButton) findViewById(R.id.float_btn_plus);
        minusButton = (LongPressImageButton) findViewById(R.id.float_btn_minus);

        bottomChartWrapper = (FrameLayout) findViewById(R.id.float_btn_bottom_chart_wrapper);
        fullScreenButton = (ImageButton) findViewById(R.id.float_btn_full_screen);
        fullScreenTopButton = (ImageButton) findViewById(R.id.float_btn_full_screen_top);

        expandButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        fullScreenTopButton.setOnClickListener(this);

        leftButton.setOnLongPressListener(this);
        rightButton.setOnLongPressListener(this);
        plusButton.setOnLongPressListener(this);
        minusButton.setOnLongPressListener(this);
        leftButton.setLongPressEventCallGap(60);
        rightButton.setLongPressEventCallGap(60);
        plusButton.setLongPressEventCallGap(60);
        minusButton.setLongPressEventCallGap(60);

        // Restores the last saved expand state, collapsed by default.
        applyExpanded(PrefsUtil.getBoolean("stock_preference_CHART_FLOAT_BUTTON_EXPAND", false, getContext()));
        klinePeriods = Arrays.asList("unit5","unit","seven","million");
    }

    /**
     * The left margin is a share of this view's width. For example, a width of 1000 px gives 96 px
     * in full screen and 93 px otherwise. It is applied to each child of the expand wrapper and to
     * the top full-screen button.
     */
    private void alignButtonMargins() {
        if (layoutDone) {
            return;
        }
        int marginLeft;

        if (fullScreen) {
            // Full-screen buttons are hidden when the view is already full screen.
            fullScreenButton.setVisibility(GONE);
            fullScreenTopButton.setVisibility(GONE);
            marginLeft = (int) (getWidth() * 0.096f);
        } else {
            marginLeft = (int) (getWidth() * 0.093f);
        }
        for (int i = 0; i < expandWrapper.getChildCount(); i++) {
            View child = expandWrapper.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            lp.leftMargin = marginLeft;
            child.setLayoutParams(lp);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fullScreenTopButton.getLayoutParams();
        lp.leftMargin = marginLeft;
        fullScreenTopButton.setLayoutParams(lp);
        layoutDone = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        alignButtonMargins();
    }

    /**
     * The work is posted to the chosen chart view, so getTopChartHeight is read later on the UI
     * thread rather than during this call. That chart view must already be set, or this throws.
     */
    public void setPeriod(String period) {
        this.period = period;
        if ("1d".equals(period) || "5d".equals(period) || klinePeriods.contains(period)) {
            stockChartView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = topChartWrapper.getLayoutParams();
                    layoutParams.height = (int) stockChartView.getTopChartHeight();
                    topChartWrapper.setLayoutParams(layoutParams);
                    // INVISIBLE keeps the wrapper's height in layout while hiding its buttons,
                    // unlike GONE.
                    topChartWrapper.setVisibility(INVISIBLE);
                    bottomChartWrapper.setVisibility(VISIBLE);
                }
            });
        } else {
            klineChartView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = topChartWrapper.getLayoutParams();
                    layoutParams.height = (int) klineChartView.getTopChartHeight();
                    topChartWrapper.setLayoutParams(layoutParams);
                    topChartWrapper.setVisibility(VISIBLE);
                    bottomChartWrapper.setVisibility(INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Expand toggling works without a listener; every other button needs one.
        int vid = v.getId();
        if (vid == R.id.float_btn_expand) {
            applyExpanded(!isExpanded());
            PrefsUtil.setBoolean("stock_preference_CHART_FLOAT_BUTTON_EXPAND", isExpanded(), getContext());
            if (listener != null) {
                listener.onExpandChanged(isExpanded());
            }
        }
        if (listener == null) {
            return;
        }
        if (vid == R.id.float_btn_left) {
            listener.onMove(-1);
        } else if (vid == R.id.float_btn_right) {
            listener.onMove(1);
        } else if (vid == R.id.float_btn_plus) {
            listener.onZoom(1);
        } else if (vid == R.id.float_btn_minus) {
            listener.onZoom(-1);
        } else if (vid == R.id.float_btn_full_screen || vid == R.id.float_btn_full_screen_top) {
            listener.onFullScreen();
        }
    }

    private void applyExpanded(boolean expanded) {
        expandButton.setImageResource(expanded ? collapseIconRes : expandIconRes);
        expandWrapper.setVisibility(expanded ? VISIBLE : GONE);
    }

    private boolean isExpanded() {
        return expandWrapper.getVisibility() == VISIBLE;
    }

    public void setOnChartFloatButtonClickListener(OnChartFloatButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLongPress(View v) {
        if (listener == null) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.float_btn_left) {
            // Moves are scaled by pressStep; for example, -2 once the first acceleration tick has
            // run. Zoom stays at one step per callback.
            listener.onMove(-pressStep);
            postAcceleration();
        } else if (vid == R.id.float_btn_right) {
            listener.onMove(pressStep);
            postAcceleration();
        } else if (vid == R.id.float_btn_plus) {
            listener.onZoom(1);
        } else if (vid == R.id.float_btn_minus) {
            listener.onZoom(-1);
        }
    }

    /**
     * The first move callback of a press schedules the first tick 500 ms later. Later callbacks in
     * the same press schedule nothing.
     */
    private void postAcceleration() {
        if (!accelerationPosted) {
            accelerationPosted = true;
            postDelayed(longPressRunnable, 500);
        }
    }

    // Speeds up long-press moves, up to a step of 3
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 1: the tick at 500 ms gives 2 and the one at 900 ms gives 3. The one at
            // 1300 ms clamps 4 back to 3 and posts no more.
            pressStep++;
            if (pressStep > 3) {
                pressStep = 3;
            } else {
                postDelayed(longPressRunnable, 400);
            }
        }
    };

    @Override
    public void onLongPressRelease(View v) {
        // Resets the step and removes any pending tick, so the next press starts from 1 again.
        pressStep = 1;
        accelerationPosted = false;
        removeCallbacks(longPressRunnable);
    }

    /**
     * onZoom receives +1 or -1. onMove receives a signed step of 1 for clicks and 1 to 3 for long
     * presses.
     */
    public interface OnChartFloatButtonClickListener {
        void onZoom(float stepDirection);

        void onMove(int stepDirection);

        void onExpandChanged(boolean expandState);

        void onFullScreen();
    }

    public void setKlineView(KlineChartView klineChartView) {
        this.klineChartView = klineChartView;
    }

    public void setStockChartView(StockChartView stockChartView) {
        this.stockChartView = stockChartView;
    }
}
