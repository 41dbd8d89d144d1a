/*
 * Turns taps on a compact chart into indicator changes, popup menus or a click callback, using
 * chart views, indicator lists and settings inherited from BaseChartFragment. In K-line mode, a
 * tap on an indicator label opens a menu. A tap in the upper chart cycles the top indicator, and a
 * tap below the gap cycles a bottom indicator; every K-line tap that misses the labels ends in
 * updateIndicator, which pushes the lists to the chart, redraws and saves. In other modes, a
 * simple-mode tap goes to OnChartClickListener; otherwise labels open the time-sharing menu and
 * lower-panel taps reload the stock indicators. Both menus share one popup field and write the
 * picked name back into the list slot they were opened for before refreshing.
 */
package com.sollenex.android.stockchart.fragment;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmallChartFragment extends BaseChartFragment {

    private OnChartClickListener onChartClickListener;
    // 指标选择弹窗
    private PopupWindow pwBottomIndicator;

    /**
     * When true, a simple-mode tap outside K-line mode skips the callback and is handled like a
     * normal-mode tap.
     */
    private boolean isDistanceTooLong = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setScaleEvent();

        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float viewX, float viewY) {
                // With no stock loaded there is nothing to hit-test, so the tap is ignored.
                if (stock == null) {
                    return;
                }

                if (tabConfig.isCurrentKlinePeriod()) {
                    // K 线模式下的事件处理
                    ArrayList<RectF> indicatorLabelBorderRects = maskInfoView.getIndicatorLabelBorderRects();
                    if (indicatorLabelBorderRects != null) {
                        // Labels are tested first and the first hit returns, so a tap on a label
                        // never also switches the chart beneath it. Null rectangles are skipped,
                        // and points on an edge count as misses because every comparison is
                        // strict.
                        for (int lableIndex = 0; lableIndex < indicatorLabelBorderRects.size(); lableIndex++) {
                            RectF rectF = indicatorLabelBorderRects.get(lableIndex);
                            if (rectF == null) {
                                continue;
                            }
                            if (viewY > rectF.top && viewY < rectF.bottom && viewX > rectF.left && viewX < rectF.right) {
                                //点击到了指标按钮,弹出选择列表
                                popBottomIndicatorLabelList(lableIndex);
                                return;
                            }
                        }
                    }
                    // Taps that land inside the gap between the two charts match neither branch
                    // and only reach updateIndicator.
                    if (viewY < klineChartView.getTopChartHeight()) {
                        // 点在上方表里了
                        mKlineTopIndicator = klineChartView.switchTopIndicator();
                        HashMap<String, String> eventParams = new HashMap<>();
                        eventParams.put("name", mKlineTopIndicator);
                        // The tracked event carries the name of the newly chosen top indicator.
                        sendEventTrack(70, eventParams);
                    } else if (viewY > klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap()) {
                        // 点在下方表里了
                        int index = klineChartView.indexAtX(viewY);
                        // -1 means the position matched no bottom panel; the lists stay as they
                        // were, but updateIndicator below still redraws and saves.
                        if (index != -1) {
                            mKlineBottomIndicators = klineChartView.switchBottomIndicator(index);
                            HashMap<String, String> eventParams = new HashMap<>();
                            eventParams.put("name", mKlineBottomIndicators.get(index));
                            sendEventTrack(71, eventParams);
                        }
                    }

                    updateIndicator();
                } else {
                    if (!isDistanceTooLong && mIsSimpleMode) {
                        // 简化模式下点击图表时，回调 onChartClick
                        if (onChartClickListener != null) {
                            onChartClickListener.onChartClick();
                        }
                    } else {
                        if (!tabConfig.isCurrentKlinePeriod()) {
                            ArrayList<RectF> indicatorLabelBorderRects = maskInfoView.getIndicatorLabelBorderRects();
                            if (indicatorLabelBorderRects != null) {
                                for (int lableIndex = 0; lableIndex < indicatorLabelBorderRects.size(); lableIndex++) {
                                    RectF rectF = indicatorLabelBorderRects.get(lableIndex);
                                    if (rectF == null) {
                                        continue;
                                    }
                                    if (viewY > rectF.top && viewY < rectF.bottom && viewX > rectF.left && viewX < rectF.right) {
                                        //点击到了指标按钮,弹出选择列表
                                        popStockIndicatorLabelList(lableIndex);
                                        return;
                                    }
                                }
                            }

                            // Only taps below the upper chart plus the gap are handled; taps in
                            // the upper time-sharing chart change nothing.
                            if (viewY > stockChartView.getTopChartHeight() + stockChartView.getTopBottomGap()) {
                                // 点在下方表里了
                                int index = stockChartView.indexAtX(viewY);
                                if (index != -1) {
                                    mKlineStockIndicators = stockChartView.getStockIndicators(index);
                                }
                                // Runs even when index is -1, so the current list is reapplied and
                                // saved again.
                                updateStockChartIndicator();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Both setters run before redraw so the new frame shows the choice, the mask is refreshed
     * afterwards so its labels match, and the config is saved last.
     */
    private void updateIndicator() {
        klineChartView.setBottomIndicators(this.mKlineBottomIndicators, true);
        klineChartView.setTopIndicator(mKlineTopIndicator);
        Log.w("kline redraw", "10");
        klineChartView.redraw();
        maskInfoView.refresh();
        this.saveKlineConfig();
    }

    /**
     * Time-sharing counterpart of updateIndicator: the stock chart gets the list first, then the
     * chart and mask refresh, and the list is saved.
     */
    private void updateStockChartIndicator() {
        stockChartView.setStockIndicators(this.mKlineStockIndicators, true);
        stockChartView.refresh();
        maskInfoView.refresh();
        this.saveKlineStockConfig();
    }

    /**
     * Builds and shows the K-line bottom-indicator menu for label slot index, with one row per
     * entry in klineSetting's list. index must be valid both in mKlineBottomIndicators and in the
     * label rectangle list, since both are read with it.
     */
    private void popBottomIndicatorLabelList(final int index) {
        int selectedIndex = 0;
        ViewGroup popupContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_kline_bottom_indicator_list, null);
        final ViewGroup viewContainer = (ViewGroup) popupContentView.findViewById(R.id.bottom_indicator_period_container);
        ImageView ivUp = (ImageView) popupContentView.findViewById(R.id.iv_up);
        ImageView ivDown = (ImageView) popupContentView.findViewById(R.id.iv_down);
        List<String> bottomIndicatorList = klineSetting.getBottomIndicatorList();
        for (int i = 0; i < bottomIndicatorList.size(); i++) {
            final String indicator = bottomIndicatorList.get(i);
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_kline_bottom_indicator, popupContentView, false);
            itemView.setTag(indicator);
            ((TextView) itemView.findViewById(R.id.tv_menu_bottom_indicator)).setText(indicator);
            // The row whose name equals the slot's current indicator is tinted and remembered for
            // scrolling; if no row matches, selectedIndex stays 0 and the list opens at its top.
            if(mKlineBottomIndicators.get(index)!=null && mKlineBottomIndicators.get(index).equals(indicator)){
                ((TextView) itemView.findViewById(R.id.tv_menu_bottom_indicator)).setTextColor(getResources().getColor(R.color.primary_blue));
                selectedIndex = i;
            }
            // The last row drops its divider line.
            if(i == bottomIndicatorList.size()-1){
                itemView.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            viewContainer.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pwBottomIndicator != null) {
                        pwBottomIndicator.dismiss();
                    }
                    // Each row's tag holds its indicator name, so the click writes that name into
                    // the slot the menu was opened for, then applies it.
                    mKlineBottomIndicators.set(index, (String) v.getTag());
                    updateIndicator();

                }
            });
        }
        final ScrollView scrollView = (ScrollView) popupContentView.findViewById(R.id.max_scroll);
        // Rows 0 to 2 need no scroll. From row 3 on, the list scrolls so the selected row sits
        // third from the top; for example, selectedIndex 5 gives 3 steps of 44dp, or 132dp.
        if (scrollView != null && selectedIndex != 0) {
            final int scrollSteps = selectedIndex>=3?selectedIndex-2:0;
            if(scrollSteps != 0){
                // The rows stay hidden until the posted scroll runs after layout, so the list
                // never visibly jumps from its top to the selected row.
                viewContainer.setVisibility(View.INVISIBLE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0,scrollSteps*DensityUtil.dpToPx(getActivity(),44));
                        viewContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

        }
        pwBottomIndicator = new PopupWindowWithMask(popupContentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A zero ColorDrawable gives a fully transparent background, and the interceptor below
        // returns false so every touch reaches the popup's own views.
        pwBottomIndicator.setBackgroundDrawable(new ColorDrawable(0));
        pwBottomIndicator.setFocusable(true);
        pwBottomIndicator.setOutsideTouchable(false);
        pwBottomIndicator.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        int popupHeight = 0;
        // This estimate decides whether the menu fits above the label. Under six rows it is 44.5dp
        // per row plus 10dp; for example, 4 rows come to about 188dp. From six rows on it is a
        // flat 274dp.
        if (bottomIndicatorList.size() < 6) {
            popupHeight = DensityUtil.dpToPx(getActivity(), 44.5f) * bottomIndicatorList.size() + DensityUtil.dpToPx(getActivity(), 10);
        } else {
            popupHeight = DensityUtil.dpToPx(getActivity(), 274);
        }
        // Adding the chart's vertical location, as getViewLocation reports it, to the label's top
        // places the label in the coordinates passed to showAtLocation.
        RectF screenPos = maskInfoView.getIndicatorLabelBorderRects().get(index);
        int[] chartLocation = DensityUtil.getViewLocation(eventView);
        ViewGroup viewRoot = (ViewGroup) getActivity().findViewById(android.R.id.content);
        // The first child of the activity's content frame serves as the anchor view for
        // showAtLocation.
        View parentView = viewRoot.getChildAt(0);
        int arrowHeight = DensityUtil.dpToPx(getActivity(), 15);
        // If the space above the label, less the 15dp arrow, exceeds the popup height, the menu
        // opens above with a down arrow and its top at the label top minus popupHeight. Otherwise
        // it opens below with an up arrow, offset by the arrow height. For example, a label top of
        // 600px, a 300px popup and a 45px arrow give 555 > 300, so the menu is shown at y 300.
        if (screenPos.top + chartLocation[1] - arrowHeight > popupHeight) {
            ivUp.setVisibility(View.GONE);
            ivDown.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDown.getLayoutParams();
            // The popup is placed at x 0, so the arrow's left margin alone lines it up with the
            // chart, 10dp in from its left edge.
            layoutParams.leftMargin = chartLocation[0] + DensityUtil.dpToPx(getActivity(), 10);
            ivDown.setLayoutParams(layoutParams);
            pwBottomIndicator.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, (int) (screenPos.top + chartLocation[1] - popupHeight));
        } else {
            ivUp.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivUp.getLayoutParams();
            layoutParams.leftMargin = chartLocation[0] + DensityUtil.dpToPx(getActivity(), 10);
            ivUp.setLayoutParams(layoutParams);
            pwBottomIndicator.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, (int) (screenPos.top + chartLocation[1] + arrowHeight));
        }
    }

    /**
     * Same menu and placement as popBottomIndicatorLabelList, but filled from
     * klineTimeSharingSetting, matched against mKlineStockIndicators and applied through
     * updateStockChartIndicator.
     */
    private void popStockIndicatorLabelList(final int index) {
        int selectedIndex = 0;
        ViewGroup popupContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_kline_bottom_indicator_list, null);
        final ViewGroup viewContainer = (ViewGroup) popupContentView.findViewById(R.id.bottom_indicator_period_container);
        ImageView ivUp = (ImageView) popupContentView.findViewById(R.id.iv_up);
        ImageView ivDown = (ImageView) popupContentView.findViewById(R.id.iv_down);
        List<String> bottomIndicatorList = klineTimeSharingSetting.getBottomIndicatorList();
        for (int i = 0; i < bottomIndicatorList.size(); i++) {
            final String indicator = bottomIndicatorList.get(i);
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_kline_bottom_indicator, popupContentView, false);
            itemView.setTag(indicator);
            ((TextView) itemView.findViewById(R.id.tv_menu_bottom_indicator)).setText(indicator);
            // The current time-sharing indicator for this slot is tinted; with no match the list
            // opens unscrolled.
            if(mKlineStockIndicators.get(index)!=null && mKlineStockIndicators.get(index).equals(indicator)){
                ((TextView) itemView.findViewById(R.id.tv_menu_bottom_indicator)).setTextColor(getResources().getColor(R.color.primary_blue));
                selectedIndex = i;
            }
            if(i == bottomIndicatorList.size()-1){
                itemView.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            viewContainer.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pwBottomIndicator != null) {
                        pwBottomIndicator.dismiss();
                    }
                    // The chosen name replaces this slot in the time-sharing list before the list
                    // is pushed to stockChartView and saved.
                    mKlineStockIndicators.set(index, (String) v.getTag());
                    updateStockChartIndicator();

                }
            });
        }
        final ScrollView scrollView = (ScrollView) popupContentView.findViewById(R.id.max_scroll);
        if (scrollView != null && selectedIndex != 0) {
            // Same scroll rule as the K-line menu: selectedIndex 4 gives 2 steps, or 88dp.
            final int scrollSteps = selectedIndex>=3?selectedIndex-2:0;
            if(scrollSteps != 0){
                viewContainer.setVisibility(View.INVISIBLE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0,scrollSteps*DensityUtil.dpToPx(getActivity(),44));
                        viewContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

        }
        pwBottomIndicator = new PopupWindowWithMask(popupContentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pwBottomIndicator.setBackgroundDrawable(new ColorDrawable(0));
        pwBottomIndicator.setFocusable(true);
        pwBottomIndicator.setOutsideTouchable(false);
        pwBottomIndicator.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        int popupHeight = 0;
        if (bottomIndicatorList.size() < 6) {
            // The same height estimate as the K-line menu: 3 rows come to about 143.5dp, and six
            // or more use 274dp.
            popupHeight = DensityUtil.dpToPx(getActivity(), 44.5f) * bottomIndicatorList.size() + DensityUtil.dpToPx(getActivity(), 10);
        } else {
            popupHeight = DensityUtil.dpToPx(getActivity(), 274);
        }
        RectF screenPos = maskInfoView.getIndicatorLabelBorderRects().get(index);
        int[] chartLocation = DensityUtil.getViewLocation(eventView);
        ViewGroup viewRoot = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View parentView = viewRoot.getChildAt(0);
        int arrowHeight = DensityUtil.dpToPx(getActivity(), 15);
        if (screenPos.top + chartLocation[1] - arrowHeight > popupHeight) {
            ivUp.setVisibility(View.GONE);
            ivDown.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDown.getLayoutParams();
            layoutParams.leftMargin = chartLocation[0] + DensityUtil.dpToPx(getActivity(), 10);
            ivDown.setLayoutParams(layoutParams);
            pwBottomIndicator.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, (int) (screenPos.top + chartLocation[1] - popupHeight));
        } else {
            ivUp.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivUp.getLayoutParams();
            layoutParams.leftMargin = chartLocation[0] + DensityUtil.dpToPx(getActivity(), 10);
            ivUp.setLayoutParams(layoutParams);
            pwBottomIndicator.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, (int) (screenPos.top + chartLocation[1] + arrowHeight));
        }
    }

    /**
     * The listener is only called for simple-mode taps outside K-line mode; passing null makes
     * those taps do nothing.
     */
    public void setOnChartClickListener(OnChartClickListener onChartClickListener) {
        this.onChartClickListener = onChartClickListener;
    }

    // 回调接口定义
    public interface OnChartClickListener {
        void onChartClick();
    }

}
