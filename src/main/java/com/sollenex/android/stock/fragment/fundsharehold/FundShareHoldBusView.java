/*
 * Couples a holdings chart, a touch layer and an info overlay. Presses on the touch layer move a
 * crosshair and a detail panel to the holding under the finger, and horizontal drags scroll the
 * chart by whole candles. setData supplies the list that both the chart and the drag logic use. A
 * callback set through setOnDragEndListener is notified whenever the chart's end index comes
 * within 20 entries of the list's end.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.view.EventView;

import java.util.ArrayList;

public class FundShareHoldBusView extends FrameLayout {

    FundShareInfoView infoView;
    FundShareView shareView;
    EventView eventView;
    /**
     * This is the same list handed to shareView in setData; its size decides when dragEndListener
     * fires.
     */
    ArrayList<ShareHoldingBean.ShareHolding> shareHoldings;
    FundShareholdCallback dragEndListener;
    /**
     * The x that the current drag step is measured from. It only moves once a whole step has been
     * scrolled.
     */
    private float dragStartX;
    private StockQuote quote;

    public FundShareHoldBusView(Context context) {
        this(context, null);
    }

    public FundShareHoldBusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.view_share_hold_bus, this);
        shareView = (FundShareView) findViewById(R.id.fund_share_view);
        eventView = (EventView) findViewById(R.id.fund_share_event);
        infoView = (FundShareInfoView) findViewById(R.id.fund_share_info);

        setupDragListener();

        setupPressListener();
    }

    /**
     * Drags do nothing until this runs, because onTouchMove returns while shareHoldings is null.
     */
    public void setData(ArrayList<ShareHoldingBean.ShareHolding> shareHoldings, StockQuote quote) {
        this.shareHoldings = shareHoldings;
        this.quote = quote;
        shareView.setData(shareHoldings, quote);
        shareView.invalidate();
    }

    public void setupPressListener() {
        eventView.setOnPressListener(new DragListener() {
            // Both the start of a press and its movement move the crosshair to the holding under
            // x.
            @Override
            public void onDragStart(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onDrag(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onDragEnd(float x, float y) {

            }

            @Override
            public void onPressEnd() {
                // The press end clears the crosshair and the detail panel.
                infoView.hide();
            }
        });
    }

    /**
     * Runs only when the chart holds at least one holding. The x picks the index, and the info
     * view gets that candle's center x, the touch y, and the chart's value text and price label as
     * its left and right tags.
     */
    public void handlePress(float x, float y) {
        if (shareView != null && shareView.getData() != null && shareView.getData().size() > 0) {
            int index = shareView.getIndexByX(x);
            ShareHoldingBean.ShareHolding shareHolding = shareView.getHolding(index);
            infoView.bind(quote, shareHolding, shareView.getCandleCenter(index), y,
                    shareView.getValueText(x, y),
                    shareView.getPriceLabel(y));
        }
    }

    private void setupDragListener() {
        eventView.setOnDragEventListener(new TouchListener() {

            @Override
            public void onTouchDown(float x, float y) {
                // The parent cannot steal the gesture while dragging. A vertical drag or the touch up releases this.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragStartX = x;
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (shareView == null || shareHoldings == null) {
                    return;
                }

                float move = x - dragStartX;

                // Movement becomes whole candles: with candle width 8, gap 2 and a move of 23 px,
                // round(2.3) gives 2 steps. A negative move gives a negative step.
                int step = Math.round(move / (shareView.getCandleWidth() + shareView.getCandleGap()));
                shareView.scrollBy(step);

                // Each move whose end index lies within the last 20 entries calls notifyUpdate;
                // with 100 holdings that is any end index above 80. The callback can therefore run
                // many times in one drag.
                if (shareView.getEndIndex() > (shareHoldings.size() - 20)) {
                    if (dragEndListener != null) {
                        dragEndListener.notifyUpdate();
                    }
                }

                // Keeping dragStartX when no step was made lets small moves add up. With a 10 px
                // step, moves of 4 then 7 px give round(0.4) = 0 and then round(1.1) = 1.
                if (step != 0) {
                    dragStartX = x;
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // Lets the parent intercept touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                dragStartX = x;
            }

        });
    }

    public void setOnDragEndListener(FundShareholdCallback callback) {
        this.dragEndListener = callback;
    }
}
