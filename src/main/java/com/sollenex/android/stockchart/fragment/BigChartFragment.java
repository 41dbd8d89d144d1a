/*
 * Shows a large stock chart with clickable strips of indicator names above and below the K-line
 * chart and three buttons that switch the K-line type between before, normal and after. onResume
 * and changePeriod rebuild the strips from klineSetting. Every strip click, button click or chart
 * tap ends in switchIndicator, which updates the chart, the highlights and the saved config. Long
 * presses fill the mask info view and report the pressed candle to an optional
 * OnKlinePressListener. The state it edits, such as mKlineType, mKlineTopIndicator and
 * mKlineBottomIndicators, comes from BaseChartFragment.
 */
package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BigChartFragment extends BaseChartFragment implements View.OnClickListener {

    /**
     * Optional receiver of the pressed candle; while it is null, presses only update the mask info
     * view.
     */
    private OnKlinePressListener onKlinePressListener;
    private ViewGroup mTopIndicatorWrapper;
    private ViewGroup mBottomIndicatorWrapper;

    private View rorWrapper;

    private TextView mKlineTypeBefore;
    private TextView mKlineTypeNormal;
    private TextView mKlineTypeAfter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mKlineTypeBefore = (TextView) mContainerView.findViewById(R.id.kline_type_before);
        mKlineTypeNormal = (TextView) mContainerView.findViewById(R.id.kline_type_normal);
        mKlineTypeAfter = (TextView) mContainerView.findViewById(R.id.kline_type_after);
        rorWrapper = mContainerView.findViewById(R.id.big_chart_kline_config_type);

        // Selects the type button whose tag equals mKlineType; the null check covers a type that
        // no view in the layout carries as its tag.
        if (mContainerView.findViewWithTag(mKlineType) != null) {
            mContainerView.findViewWithTag(mKlineType).setSelected(true);
        }

        // All three buttons go through onClick, which passes the button's tag to switchIndicator;
        // only the tags "before", "normal" and "after" change the K-line type there.
        mKlineTypeBefore.setOnClickListener(this);
        mKlineTypeNormal.setOnClickListener(this);
        mKlineTypeAfter.setOnClickListener(this);

        mTopIndicatorWrapper = (ViewGroup) mContainerView.findViewById(R.id.top_indicator_wrapper);
        mBottomIndicatorWrapper = (ViewGroup) mContainerView.findViewById(R.id.bottom_indicator_wrapper);

        setScaleEvent();
        setClickEvent();

        if (stock != null) {
            if (tabConfig.isTimeSharing() && DensityUtil2.hasLevel2Privilege(stock.getType(), haveHkLevel2Privilege)) {
                pankouView.setVisibility(View.VISIBLE);
                setPankouView();
            } else {
                pankouView.setVisibility(View.GONE);
            }
        }
        if (tabConfig.isCurrentMinuteCode()) {
            klineChartView.setBottomIndicators(new ArrayList<String>(Arrays.asList("成交量", "MACD", "KDJ", "RSI")), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The strips are rebuilt first. switchIndicator(mKlineType) then redraws the chart and
        // re-highlights the matching type button, and since the type has not changed it returns
        // before reloading data or saving the config.
        configKlineIndicator();
        switchIndicator(mKlineType);
    }


    /**
     * Rebuilds both strips from scratch on each call, so items from an earlier period or setting
     * do not remain. The top strip and its divider are hidden when the top list is a single " "
     * entry. Otherwise the top strip gets one item fewer than the list holds, so a list of four
     * names shows only the first three. The bottom strip gets one item per name, and nothing is
     * built while klineSetting is null.
     */
    private void configKlineIndicator() {

        mTopIndicatorWrapper.removeAllViews();
        mBottomIndicatorWrapper.removeAllViews();

        if (klineSetting != null) {

            List<String> topIndicators = klineSetting.getTopIndicatorList();
            if (topIndicators.size() == 1 && topIndicators.contains(" ")) {
                mTopIndicatorWrapper.setVisibility(View.GONE);
                mContainerView.findViewById(R.id.big_chart_indicator_divider).setVisibility(View.GONE);
            } else {
                mTopIndicatorWrapper.setVisibility(View.VISIBLE);
                mContainerView.findViewById(R.id.big_chart_indicator_divider).setVisibility(View.VISIBLE);

                setUpIndicatorWrapper(mTopIndicatorWrapper, topIndicators.size() - 1);
                bindIndicatorView(mTopIndicatorWrapper, topIndicators);
            }

            List<String> bottomIndicators = klineSetting.getBottomIndicatorList();
            setUpIndicatorWrapper(mBottomIndicatorWrapper, bottomIndicators.size());
            bindIndicatorView(mBottomIndicatorWrapper, bottomIndicators);

        }

        // The config container appears only for K-line periods, and within those rorWrapper is
        // hidden for minute codes.
        if (tabConfig.isCurrentKlinePeriod()) {
            mKlineConfigContainer.setVisibility(View.VISIBLE);
            if (tabConfig.isCurrentMinuteCode()) {
                rorWrapper.setVisibility(View.GONE);
            } else {
                rorWrapper.setVisibility(View.VISIBLE);
            }
        } else {
            mKlineConfigContainer.setVisibility(View.GONE);
        }
    }

    private void setUpIndicatorWrapper(ViewGroup indicatorWrapper, int indicatorCount) {
        for (int i = 0; i < indicatorCount; i++) {
            indicatorWrapper.addView(LayoutInflater.from(getActivity()).inflate(R.layout.item_big_chart_indicator, indicatorWrapper, false));
        }
    }

    @Override
    public void changePeriod(String period) {
        super.changePeriod(period);
        configKlineIndicator();
    }

    /**
     * Pairs child i with name i, since j always equals i. A bound child gets the name as text and
     * tag plus this fragment as click listener. It is selected when the name equals
     * mKlineTopIndicator or mKlineBottomIndicators.get(0); that get(0) runs whenever the top check
     * fails, so the bottom list must not be empty. Children beyond the list are hidden with tag
     * and listener cleared, so onClick never receives them.
     */
    private void bindIndicatorView(ViewGroup indicatorWrapper, List<String> stringList) {
        int j = 0;
        for (int i = 0; i < indicatorWrapper.getChildCount(); i++) {

            View view = indicatorWrapper.getChildAt(i);

            if (j < stringList.size()) {
                String indicator = stringList.get(j);
                ((TextView) view).setText(indicator);
                view.setTag(indicator);
                view.setOnClickListener(BigChartFragment.this);

                if (indicator.equals(mKlineTopIndicator) || indicator.equals(mKlineBottomIndicators.get(0))) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }

            } else {
                view.setTag(null);
                view.setSelected(false);
                view.setOnClickListener(null);
                view.setVisibility(View.GONE);
            }
            j++;
        }
    }

    private void setClickEvent() {
        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventClick(float x, float y) {

                boolean isKlineConfig = false;
                if (tabConfig.isCurrentKlinePeriod() && klineChartView != null && klineChartView.getKlineSetting() != null) {
                    isKlineConfig = true;
                }

                if (isKlineConfig) {
                    // Taps below the top chart plus the gap count as bottom-area taps: with a top
                    // chart 300 high and a gap of 20, y 350 cycles the bottom indicator and y 200
                    // cycles the top one.
                    boolean borderTime = y > (klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap());

                    if (borderTime) {
                        String bottomIndicator = klineChartView.switchBottomIndicator(0).get(0);
                        switchIndicator(bottomIndicator);
                    } else {
                        String topIndicator = klineChartView.switchTopIndicator();
                        switchIndicator(topIndicator);
                    }

                } else {
                    if (tabConfig.isTimeSharing() && stockChartView != null && stockChartView.getKlineSetting() != null) {
                        boolean borderTime = y > (stockChartView.getTopChartHeight() + stockChartView.getTopBottomGap());

                        if (borderTime) {
                            // In time-sharing mode only bottom-area taps act, followed by
                            // refreshes and saveKlineStockConfig so the change is shown and
                            // stored; top-area taps do nothing here.
                            stockChartView.getStockIndicators(0);
                            stockChartView.refresh();
                            maskInfoView.refresh();
                            saveKlineStockConfig();
                        }
                    }
                }
            }
        });
    }

    /**
     * A bottom name replaces slot 0 of mKlineBottomIndicators and a top name replaces
     * mKlineTopIndicator, each followed by rebinding that strip and a tracking event. A type name
     * also switches the K-line type, and the config is saved at the end.
     */
    private void switchIndicator(String indicator) {
        if (klineChartView.isBottomIndicator(indicator)) {
            mKlineBottomIndicators.set(0, indicator);
            bindIndicatorView(mBottomIndicatorWrapper, klineSetting.getBottomIndicatorList());
            klineChartView.setBottomIndicators(mKlineBottomIndicators, false);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", mKlineBottomIndicators.get(0));
            // Bottom changes are tracked with code 71 and top changes with code 70, each carrying
            // the indicator name.
            sendEventTrack(71, params);
        } else if (klineChartView.isTopIndicator(indicator)) {
            mKlineTopIndicator = indicator;
            bindIndicatorView(mTopIndicatorWrapper, klineSetting.getTopIndicatorList());
            klineChartView.setTopIndicator(mKlineTopIndicator);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", mKlineTopIndicator);
            sendEventTrack(70, params);
        }
        klineChartView.redraw();
        maskInfoView.refresh();

        if (indicator.equals("before")
                || indicator.equals("normal")
                || indicator.equals("after")) {
            mKlineTypeBefore.setSelected(false);
            mKlineTypeNormal.setSelected(false);
            mKlineTypeAfter.setSelected(false);
            // Maps before to 1, normal to 2 and after to 3 for trackPeriodType.
            int type = 1;
            if (indicator.equals("before")) {
                type = 1;
                mKlineTypeBefore.setSelected(true);
            }
            if (indicator.equals("normal")) {
                type = 2;
                mKlineTypeNormal.setSelected(true);
            }
            if (indicator.equals("after")) {
                type = 3;
                mKlineTypeAfter.setSelected(true);
            }
            // The buttons are re-highlighted above even when the type is unchanged; this return
            // then skips the data reload, the tracking call and saveKlineConfig.
            if (TextUtils.equals(mKlineType, indicator)) {
                return;
            }
            mKlineType = indicator;
            klineChartView.setKlineType(mKlineType);
            // Old candles are cleared before refreshData(true) runs, with the new type already set
            // on the chart.
            klineChartView.clearData();
            refreshData(true);
            if (eventTracksListener != null) {
                eventTracksListener.trackPeriodType(type);
            }
        }
        saveKlineConfig();
    }

    /**
     * Puts the mask info view into press mode at (x, y), then looks up the candle under x for the
     * listener.
     */
    private void updateStockInfo(float x, float y) {
        if (maskInfoView == null) {
            return;
        }
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(x);
        maskInfoView.setPressEventY(y);
        maskInfoView.refresh();

        boolean isKlineConfig = false;
        // The listener is only called when tabConfig.isCurrentKlinePeriod() holds and both the listener and
        // klineChartView are set.
        if (tabConfig.isCurrentKlinePeriod() && onKlinePressListener != null && klineChartView != null) {
            isKlineConfig = true;
        }

        if (isKlineConfig) {
            // The index from findIndexAt is passed on unchanged, together with the data
            // getVisibleData returns for it.
            int index = klineChartView.findIndexAt(x);
            KlineData klineData = klineChartView.getVisibleData(index);

            onKlinePressListener.onKlinePress(index, klineData, klineChartView);
        }
    }

    @Override
    public void setPressEvent() {
        eventView.setOnPressListener(new DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                updateStockInfo(x, y);
            }

            @Override
            public void onDrag(float x, float y) {
                updateStockInfo(x, y);
            }

            @Override
            public void onDragEnd(float x, float y) {

            }

            @Override
            public void onPressEnd() {
                if (eventTracksListener != null) {
                    eventTracksListener.trackName(getTypeByDirection());
                }

                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();

                boolean isKlineConfig = false;
                if (tabConfig.isCurrentKlinePeriod() && onKlinePressListener != null && klineChartView != null) {
                    isKlineConfig = true;
                }

                if (isKlineConfig) {
                    // Release is reported as index 0 with null data and a null chart, so listeners
                    // must accept nulls.
                    onKlinePressListener.onKlinePress(0, null, null);
                }
            }
        });
    }

    public void setLeftBlankVisible(int leftBlankVisible) {
    }

    @Override
    public void onClick(View v) {
        // Relies on a non-null tag; bindIndicatorView clears both tag and listener on hidden
        // items, so those never reach this method.
        switchIndicator(v.getTag().toString());
    }

    @Override
    public String getChartPeriod() {
        return tabConfig.getCurrentPeriod();
    }

    public void setPeriodContainerView(ViewGroup periodContainerView){
        this.mPeriodContainer = periodContainerView;

    }

    /**
     * Receives the pressed candle's index, data and chart while pressing, and 0, null and null on
     * release.
     */
    public interface OnKlinePressListener {
        void onKlinePress(int index, KlineData klineData, KlineChartView klineView);

    }

    public void setOnKlinePressListener(OnKlinePressListener klineView) {
        this.onKlinePressListener = klineView;
    }



}
