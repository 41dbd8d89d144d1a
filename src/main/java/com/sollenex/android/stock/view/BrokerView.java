/*
 * Shows five numbered buy rows and five numbered sell rows of broker codes and names, filled from
 * sticky TradeBrokerData events on the default EventBus. The view subscribes while attached or
 * visible. An event is used only when its nextCursor equals the symbol of the quote passed to
 * setQuoteData, so no rows change until a quote is set. Accepted data is stored in buyBrokers and
 * sellBrokers, then written into the rows by bindBuyBrokers, bindSellBrokers and bindRow. Clicks
 * on the more button and on its wrapper go to the optional BrokerMoreListener.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.chart.BrokerNameMap;
import com.sollenex.android.stock.chart.StockTradeBrokerManager;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.trade.TradeBrokerData;
import com.sollenex.android.stockchart.model.StockTradeBroker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrokerView extends LinearLayout {

    /**
     * May be null; both click handlers check it before calling, so clicks before a listener is set
     * do nothing.
     */
    private BrokerMoreListener moreClickListener;

    /**
     * Written only by updateBrokerList and read by bindBuyBrokers; may be null, in which case
     * binding returns without touching rows.
     */
    private List<StockTradeBroker> buyBrokers;

    private List<StockTradeBroker> sellBrokers;

    private TextView moreButton;

    private View brokerBar;

    private StockQuote quote;

    private ViewGroup buyContainer;

    private ViewGroup sellContainer;

    private View buttonWrapper;

    /**
     * One Drawable instance per side is set as the background of every level label on that side,
     * so tinting it in setIndicatorColors recolours all rows at once.
     */
    private Drawable buyIndicator;
    private Drawable sellIndicator;

    /**
     * Maps broker codes to display names for bindRow; filled by load() in each constructor before
     * any row is bound.
     */
    private BrokerNameMap brokerNames = new BrokerNameMap();

    private Context context;

    public BrokerView(Context context) {
        this(context, null);
    }

    /**
     * Mirrors the three-argument constructor: indicators and names must be ready before initViews,
     * because fillBrokerRows sets the indicators as backgrounds.
     */
    public BrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        buyIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);

        brokerNames.load();

        initViews();
        setupClickListeners();
    }

    public BrokerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        buyIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);

        brokerNames.load();

        initViews();
        setupClickListeners();
    }

    private void initViews() {
        // Inflated with no parent, so layout params declared on the layout's root are not applied;
        // addView then gives the bar this layout's default params.
        brokerBar = inflate(context, R.layout.broker_bar, null);
        this.addView(brokerBar);

        moreButton = (TextView) brokerBar.findViewById(R.id.broker_more_button);
        buttonWrapper = brokerBar.findViewById(R.id.broker_button_wraper);

        moreButton.setText("三");

        // fillBrokerRows calls findViewById on this view, which finds the containers only because
        // brokerBar has already been added.
        fillBrokerRows();
    }

    private void fillBrokerRows() {
        buyContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
        sellContainer = (ViewGroup) findViewById(R.id.sell_broker_container);

        // Rows are created only once; if the buy container already has children, neither side is
        // filled again.
        if (buyContainer.getChildCount() != 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        String levelText;
        View buyView;
        TextView buyLevel;
        View sellView;
        TextView sellLevel;
        // The five rows per side made here are the only rows the bind methods write into, and
        // their cap of five matches this count.
        for (int i = 0; i < 5; i++) {
            buyView = inflater.inflate(R.layout.broker_item, buyContainer, false);
            sellView = inflater.inflate(R.layout.broker_item, sellContainer, false);

            levelText = String.valueOf(i + 1);
            buyLevel = (TextView) buyView.findViewById(R.id.broker_level);
            sellLevel = (TextView) sellView.findViewById(R.id.broker_level);
            buyLevel.setText(levelText);
            sellLevel.setText(levelText);
            buyLevel.setBackgroundDrawable(buyIndicator);
            sellLevel.setBackgroundDrawable(sellIndicator);

            buyContainer.addView(buyView);
            sellContainer.addView(sellView);
        }
    }

    private void setupClickListeners() {
        // Both the text and its wrapper send the same callback, so a tap anywhere in the wrapper
        // behaves like a tap on the text.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick();
                }
            }
        });

        buttonWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick();
                }
            }
        });
    }

    /**
     * SRC_ATOP paints the colour only where the drawable already has pixels, so the indicator
     * keeps its shape and only changes colour.
     */
    public void setIndicatorColors(int buyColor, int sellColor) {
        buyIndicator.setColorFilter(new PorterDuffColorFilter(buyColor, PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(sellColor, PorterDuff.Mode.SRC_ATOP));
    }

    public void setBrokerMoreClickListener(BrokerMoreListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Only stored, with no redraw; it serves as the filter in updateBrokerList.
     */
    public void setQuoteData(StockQuote quote) {
        this.quote = quote;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Guarded because EventBus throws if the same subscriber is registered twice, and
        // onWindowVisibilityChanged can register first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the last posted event is delivered as soon as this view registers; MAIN thread so
     * rows can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateBrokerList(TradeBrokerData tradeData) {
        if (tradeData.buyBrokers == null && tradeData.sellBrokers == null) {
            return;
        }

        // Without a quote, or with a different symbol, the event is left sticky, so a view that
        // registers later can still receive it.
        if (quote == null || !TextUtils.equals(quote.symbol, tradeData.nextCursor)) {
            return;
        }

        // Removed only after a match, so re-registering on visibility or attach does not replay
        // data that was already shown.
        EventBus.getDefault().removeStickyEvent(tradeData);

        // Without hasMore, only the first entry of each side goes to StockTradeBrokerManager, and
        // its returned list replaces the field. With hasMore, the event's lists replace the fields
        // directly, even when one of them is null.
        if (!tradeData.hasMore) {
            if (tradeData.buyBrokers != null && tradeData.buyBrokers.size() > 0) {
                buyBrokers = StockTradeBrokerManager.getInstance().updateBuyBroker(tradeData.buyBrokers.get(0));
            }
            if (tradeData.sellBrokers != null && tradeData.sellBrokers.size() > 0) {
                sellBrokers = StockTradeBrokerManager.getInstance().updateSellBroker(tradeData.sellBrokers.get(0));
            }
        } else {
            buyBrokers = tradeData.buyBrokers;
            sellBrokers = tradeData.sellBrokers;
        }

        // Without hasMore, only one side is redrawn, and buy wins: an event with both buy and sell
        // entries rebinds only the buy rows, even though sellBrokers was also replaced.
        if (!tradeData.hasMore) {
            if (tradeData.buyBrokers != null && tradeData.buyBrokers.size() > 0) {
                bindBuyBrokers();
            } else if (tradeData.sellBrokers != null && tradeData.sellBrokers.size() > 0) {
                bindSellBrokers();
            }
        } else {
            bindBuyBrokers();
            bindSellBrokers();
        }
    }

    /**
     * Fills rows from index 0 in broker order. A broker with no trade items takes one row showing
     * "--"; a broker with N items takes N rows, and only the first shows the level and indicator.
     * Example: brokers with 2, 0 and 3 items fill rows 0–1, then 2, then 3–4, and the last
     * broker's third item is dropped. Rows left unfilled keep whatever they showed before.
     */
    private void bindBuyBrokers() {
        if (buyBrokers == null || buyBrokers.size() <= 0) {
            return;
        }

        StockTradeBroker broker;
        List<StockTradeBroker.BrokerTradeItem> tradeItems;
        int index = 0;
        for (int i = 0; i < buyBrokers.size(); i++) {
            // The outer cap stops a new broker once five rows are used; the inner check stops a
            // broker's items partway through.
            if (index >= 5) {
                break;
            }
            broker = buyBrokers.get(i);
            tradeItems = broker.getTradeItems();
            if (tradeItems == null || tradeItems.size() <= 0) {
                bindRow(buyContainer.getChildAt(index++), broker.getLevel(), "--", true, true);
                continue;
            }

            for (int j = 0; j < tradeItems.size(); j++) {
                if (buyContainer.getChildCount() <= index) {
                    break;
                }
                if (j == 0) {
                    bindRow(buyContainer.getChildAt(index++), broker.getLevel(), tradeItems.get(j).getBroker(), true, true);
                } else {
                    bindRow(buyContainer.getChildAt(index++), broker.getLevel(), tradeItems.get(j).getBroker(), false, true);
                }
            }
        }
    }

    /**
     * Same row-filling rule as bindBuyBrokers, but with the sell list, the sell container and the
     * sell indicator.
     */
    private void bindSellBrokers() {
        if (sellBrokers == null || sellBrokers.size() <= 0) {
            return;
        }

        StockTradeBroker broker;
        List<StockTradeBroker.BrokerTradeItem> tradeItems;
        int index = 0;
        for (int i = 0; i < sellBrokers.size(); i++) {
            if (index >= 5) {
                break;
            }

            broker = sellBrokers.get(i);
            tradeItems = broker.getTradeItems();
            if (tradeItems == null || tradeItems.size() <= 0) {
                // An itemless broker is skipped when no row is left for it, rather than binding
                // past the last child.
                if (sellContainer.getChildCount() <= index) {
                    continue;
                }
                bindRow(sellContainer.getChildAt(index++), broker.getLevel(), "--", true, false);
                continue;
            }

            for (int j = 0; j < tradeItems.size(); j++) {
                if (sellContainer.getChildCount() <= index) {
                    break;
                }
                if (j == 0) {
                    bindRow(sellContainer.getChildAt(index++), broker.getLevel(), tradeItems.get(j).getBroker(), true, false);
                } else {
                    bindRow(sellContainer.getChildAt(index++), broker.getLevel(), tradeItems.get(j).getBroker(), false, false);
                }
            }
        }
    }

    private void bindRow(View rowView, int level, String brokerCode, boolean isFirst, boolean isBuy) {

        // The lookup uses the code as received; a missing or empty name shows as "--".
        String brokerName = (String) brokerNames.getBrokerNames().get(brokerCode);
        if (TextUtils.isEmpty(brokerName)) {
            brokerName = "--";
        }

        if (brokerCode == null) {
            brokerCode = "--";
        }

        String levelText = isFirst ? String.valueOf(level) : "";
        TextView levelTextView = (TextView) rowView.findViewById(R.id.broker_level);
        // Only a broker's first row shows its level and its side's indicator.
        if (isFirst) {
            levelTextView.setText(levelText);
            if (isBuy) {
                levelTextView.setBackgroundDrawable(buyIndicator);
            } else {
                levelTextView.setBackgroundDrawable(sellIndicator);
            }
        } else {
            // Continuation rows clear both the background and the text, so a row reused from an
            // earlier binding does not keep a stale indicator.
            levelTextView.setBackgroundDrawable(null);
            levelTextView.setText("");
        }

        TextView codeTextView = (TextView) rowView.findViewById(R.id.broker_code);
        codeTextView.setText(brokerCode);

        TextView nameTextView = (TextView) rowView.findViewById(R.id.broker_name);
        nameTextView.setText(brokerName);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Registers again when the window becomes visible, so the view can receive events after an
        // unregister without being reattached.
        if (visibility == View.VISIBLE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Implemented by the host to react to taps on the more button or its wrapper.
     */
    public interface BrokerMoreListener {
        void onMoreClick();
    }
}
