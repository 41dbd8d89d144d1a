/*
 * Hosts the short-selling chart and three alternative info overlays, and routes touch input
 * between them. The constructor reads two styleable flags, inflates the layout, looks up the
 * children and attaches a press listener and a drag listener to the shared EventView. setData
 * stores the series and quote, makes one overlay row visible and hands the series to the chart.
 * Presses map an x position to a chart index and fill the matching overlay. Drags scroll the chart
 * by whole candles and notify the registered FundShareholdCallback as the visible end nears the
 * loaded end.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.view.EventView;

import java.util.ArrayList;

public class FundShortSellingContainerView extends FrameLayout {
    FundShortSellingView shortSellingView;
    FundShortSellingInfoOneView infoOneView;
    FundShortSellingInfoTwoView infoTwoView;
    FundShortSellingInfoThreeView infoThreeView;
    EventView eventView;
    /**
     * The same list that setData hands to the chart; onTouchMove uses its size to decide when to
     * ask for more data.
     */
    ArrayList<ShortSellingBean.ShortSelling> shortSellings;
    FundShareholdCallback dragEndListener;

    /**
     * Rows holding the three overlays; updateVisibility only ever sets one of them VISIBLE.
     */
    View oneLayout, twoLayout, threeLayout;

    private StockQuote stockQuote;

    /**
     * X of the touch where the current drag step began; it advances only after a scroll of at
     * least one candle.
     */
    private float dragStartX;
    private boolean bottomChartShow;
    /**
     * From styleable index 1: for isHkStock quotes, true selects overlay one and false selects
     * overlay two.
     */
    private boolean twoInfoMode;

    public FundShortSellingContainerView(Context context) {
        this(context, null);
    }

    public FundShortSellingContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Both flags are read by position (0 and 1) in the FundShortSellingView styleable. They
        // must be set before initViews, because initViews passes bottomChartShow to the chart.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FundShortSellingView);
        bottomChartShow = ta.getBoolean(0, false);
        twoInfoMode = ta.getBoolean(1, false);

        initViews();
    }

    /**
     * The listeners are attached last because both need eventView, which the lookups above assign.
     */
    public void initViews() {
        inflate(getContext(), R.layout.widget_container_short_selling, this);

        shortSellingView = (FundShortSellingView) findViewById(R.id.fund_short_selling_view);
        shortSellingView.setBottomChartShow(bottomChartShow);

        infoOneView = (FundShortSellingInfoOneView) findViewById(R.id.fund_short_selling_info_one);
        infoTwoView = (FundShortSellingInfoTwoView) findViewById(R.id.fund_short_selling_info_two);
        infoThreeView = (FundShortSellingInfoThreeView) findViewById(R.id.fund_short_selling_info_three);
        eventView = (EventView) findViewById(R.id.fund_short_selling_event);

        oneLayout = findViewById(R.id.ll_one);
        twoLayout = findViewById(R.id.ll_two);
        threeLayout = findViewById(R.id.ll_three);

        initDragListener();
        initPressListener();
    }

    /**
     * Reads stockQuote, so it must run after setData has stored one. An isHkStock quote shows row
     * one with twoInfoMode and row two without it, and an isUsStock quote shows row three. Any
     * other type changes no row.
     */
    public void updateVisibility() {
        if (PriceFormatter.isHkStock(stockQuote.getType())) {
            if (twoInfoMode) {
                oneLayout.setVisibility(VISIBLE);
            } else {
                twoLayout.setVisibility(VISIBLE);
            }
        } else if (PriceFormatter.isUsStock(stockQuote.getType())) {
            threeLayout.setVisibility(VISIBLE);
        }
    }

    public void setData(ArrayList<ShortSellingBean.ShortSelling> shortSellings, StockQuote stockQuote) {
        this.shortSellings = shortSellings;
        this.stockQuote = stockQuote;

        updateVisibility();

        if (PriceFormatter.isHkStock(stockQuote.getType())) {
            if (twoInfoMode) {
                shortSellingView.setData(stockQuote, shortSellings, new String[]{});
            } else {
                shortSellingView.setData(stockQuote, shortSellings, new String[]{});
            }
        } else if (PriceFormatter.isUsStock(stockQuote.getType())) {
            shortSellingView.setData(stockQuote, shortSellings, new String[]{});
        }

        // Forces the chart to redraw with the new series.
        shortSellingView.invalidate();
    }

    public ArrayList<ShortSellingBean.ShortSelling> getData() {
        return shortSellings;
    }

    /**
     * Start and move both refresh the overlay under the finger, the end of a drag leaves it in
     * place, and only onPressEnd removes it.
     */
    public void initPressListener() {
        eventView.setOnPressListener(new DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                showSelectedInfo(x, y);
            }

            @Override
            public void onDrag(float x, float y) {
                showSelectedInfo(x, y);
            }

            @Override
            public void onDragEnd(float x, float y) {

            }

            @Override
            public void onPressEnd() {
                // All three overlays are reset whichever one is showing; overlay two is cleared
                // rather than hidden.
                infoOneView.hide();
                infoTwoView.clear();
                infoThreeView.hide();
            }
        });
    }

    /**
     * Returns without effect when the chart holds no data; otherwise it relies on the stockQuote
     * stored by setData. The overlay receives the candle's x as its vertical line, the finger's y
     * as its horizontal line, and the chart's labels for that point.
     */
    public void showSelectedInfo(float x, float y) {
        if (shortSellingView == null || shortSellingView.getData() == null || shortSellingView.getData().size() <= 0) {
            return;
        }
        int index = shortSellingView.indexAt(x);
        ShortSellingBean.ShortSelling shortSelling = shortSellingView.getShortSelling(index);
        if (PriceFormatter.isHkStock(stockQuote.type)) {
            if (twoInfoMode) {
                infoOneView.show(stockQuote, shortSelling, shortSellingView.getCandleX(index), y, shortSellingView.getLabelAt(x, y), shortSellingView.getRightLabelAt(y));
            } else {
                infoTwoView.updateData(stockQuote, shortSelling, shortSellingView.getCandleX(index), y, shortSellingView.getLabelAt(x, y), shortSellingView.getRightLabelAt(y));
            }
        } else if (PriceFormatter.isUsStock(stockQuote.type)) {
            infoThreeView.show(stockQuote, shortSelling, shortSellingView.getCandleX(index), y, shortSellingView.getLabelAt(x, y), shortSellingView.getRightLabelAt(y));
        }
    }

    private void initDragListener() {
        eventView.setOnDragEventListener(new TouchListener() {

            @Override
            public void onTouchDown(float x, float y) {
                // Keeps an enclosing scrolling parent from taking over the drag until onTouchUp
                // releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragStartX = x;
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (shortSellingView == null) {
                    return;
                }

                // number of whole candles the finger moved since the last shift
                int distance = Math.round((x - dragStartX) / (shortSellingView.getCandleWidth() + shortSellingView.getCandleGap()));
                boolean isDataEmpty = shortSellings == null || shortSellings.size() == 0;
                if (isDataEmpty) {
                    return;
                }
                // With candle width 8 and gap 2, a finger 26 px right of dragStartX gives
                // round(2.6) = 3, so the chart scrolls 3 candles. A 4 px move rounds to 0 and
                // scrolls nothing.
                shortSellingView.scrollBy(distance);

                // close to the end of the loaded data: ask for more
                if (shortSellingView.getEndIndex() > shortSellings.size() - 20 &&
                        dragEndListener != null) {
                    // With 100 loaded items this fires once getEndIndex passes 80, and fires again
                    // on every move event while that holds.
                    dragEndListener.notifyUpdate();
                }

                // Keeping dragStartX after a zero step lets small moves add up: two 4 px moves
                // reach 8 px and round to one candle.
                if (distance != 0) {
                    dragStartX = x;
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // Returns touch interception to the parent once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                dragStartX = x;
            }
        });
    }

    /**
     * Its notifyUpdate runs during drags near the loaded end; while it is null, no request is
     * made.
     */
    public void setOnDragEndListener(FundShareholdCallback listener) {
        dragEndListener = listener;
    }

    /**
     * Delegates to the chart's reset and does nothing if the chart view was not found.
     */
    public void resetChart() {
        if (shortSellingView != null) {
            shortSellingView.reset();
        }
    }
}
