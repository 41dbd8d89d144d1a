/*
 * Renders a horizontal order-book bar for one stock: buy/sell percentage labels, an animated
 * buy-share bar, and either a single best bid/ask row or five or ten rows per side. Depth
 * snapshots arrive as sticky EventBus events while the window is visible, and each snapshot is
 * kept in the pankou field so the next one can be compared against it to colour and animate volume
 * changes. The chosen depth size is shared with callers through a size name (one of the
 * sizeConfigs keys) and persisted in default SharedPreferences. setBarColors must run before a
 * depth of 5 or 10 is laid out, because it builds the level-two rows those layouts index into.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.trade.TradePankouData;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradePankou;
import com.sollenex.android.stockchart.model.StockTradePankou.PankouTradeItem;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HorizontalPankouBar extends LinearLayout {
    private final Context context;

    public interface PankouSizeChooseListener {
        void onSizeChosen(TextView sizeButton, String selectedSize);
    }

    /**
     * One PankouAmountAnimator per amount TextView, created lazily and reused, so a new volume
     * change on a view cancels that view's running animation instead of stacking a second one.
     */
    Map<Object, PankouAmountAnimator> amountAnimators = new HashMap<>();
    private View rootView;
    private TextView sizeButton;
    private View buyBar;
    private TextView buyPercent;
    private View sellBar;
    private TextView sellPercent;

    /**
     * Stay -1 until setColors is called; as an ARGB int that is opaque white.
     */
    private int riseColor = -1;
    private int fallColor = -1;
    private int flatColor = -1;

    /**
     * Number of depth levels currently shown; selectSize only sets it to a value from sizeConfigs,
     * but the saved preference read in initViews is used as-is.
     */
    private int pankouSize;
    private PankouSizeChooseListener sizeChooseListener = null;

    private ViewGroup levelOneContainer = null;
    private View levelTwoContainer = null;
    /**
     * Snapshot last bound to the rows; the update methods read it as the previous state for volume
     * animations before it is replaced.
     */
    private StockTradePankou pankou;
    /**
     * Insertion order is kept, so getSizeConfigNames returns the names in 1, 5, 10 order.
     */
    private LinkedHashMap<String, Integer> sizeConfigs = new LinkedHashMap<>();
    private ChartStock stock;
    private int buyItemColor;
    private int sellItemColor;

    private Drawable buyIndicator;
    private Drawable sellIndicator;

    public HorizontalPankouBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Background colours for the buy and sell rows of the single-level layout, transparent if
        // the theme does not define them.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                new int[] { R.attr.attr_horizontal_pankou_left_item_color, R.attr.attr_horizontal_pankou_right_item_color });
        buyItemColor = typedArray.getColor(0, Color.TRANSPARENT);
        sellItemColor = typedArray.getColor(1, Color.TRANSPARENT);
        typedArray.recycle();

        sizeConfigs.put("1档", 1);
        sizeConfigs.put("5档", 5);
        sizeConfigs.put("10档", 10);

        // Each drawable instance is reused as the background of every level-two indicator on its
        // side, so the colour filter set in setBarColors reaches all rows that use it.
        buyIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);

        initViews();
    }

    private void initViews() {
        rootView = inflate(context, R.layout.horizontal_pankou_bar, null);
        addView(rootView);

        sizeButton = (TextView) rootView.findViewById(R.id.horizontal_pankou_size_button);

        buyBar = rootView.findViewById(R.id.horizontal_pankou_buy_bar);
        buyPercent = (TextView) rootView.findViewById(R.id.horizontal_pankou_buy_percent);

        sellBar = rootView.findViewById(R.id.horizontal_pankou_sell_bar);
        sellPercent = (TextView) rootView.findViewById(R.id.horizontal_pankou_sell_percent);

        levelOneContainer = (ViewGroup) rootView.findViewById(R.id.level_one);
        levelTwoContainer = rootView.findViewById(R.id.level_two);

        // Same preference key as selectSize writes and applySavedSize reads; 10 levels when
        // nothing has been saved.
        pankouSize = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("key_pankou_size", 10);

        sizeButton.setText("" + pankouSize);

    }

    /**
     * Builds ten buy rows and ten sell rows, numbered 1 to 10, so both the 5- and 10-level layouts
     * can just toggle visibility.
     */
    private void populateLevelTwo() {
        ViewGroup buyContainer = (ViewGroup) levelTwoContainer.findViewById(R.id.level_two_buy_container);
        ViewGroup sellContainer = (ViewGroup) levelTwoContainer.findViewById(R.id.level_two_sell_container);

        // Rows already built on an earlier call, so repeated setBarColors calls do not add
        // duplicates.
        if (buyContainer.getChildCount() != 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 10; i++) {
            View buyLayout = inflater.inflate(R.layout.horizontal_pankou_level_two_item, buyContainer, false);
            View sellLayout = inflater.inflate(R.layout.horizontal_pankou_level_two_item, sellContainer, false);

            String position = String.valueOf(i + 1);
            TextView buyIndicatorView = (TextView) buyLayout.findViewById(R.id.indicator);
            TextView sellIndicatorView = (TextView) sellLayout.findViewById(R.id.indicator);
            buyIndicatorView.setText(position);
            sellIndicatorView.setText(position);

            buyIndicatorView.setBackgroundDrawable(this.buyIndicator);
            sellIndicatorView.setBackgroundDrawable(this.sellIndicator);

            buyContainer.addView(buyLayout);
            sellContainer.addView(sellLayout);
        }
    }

    public void setStock(ChartStock stock) {
        // False on the first call because there is no previous stock; only a switch between two
        // symbols counts.
        boolean stockChanged = null != this.stock && !this.stock.getSymbol().equals(stock.getSymbol()); // 换票
        if (stockChanged) {
            // Dropping the old snapshot keeps the first depth of the new stock from being compared
            // with the old stock's volumes.
            this.pankou = null;
        }

        this.stock = stock;

        // Only one level of depth is used for this stock type, so size 1 is forced and the size
        // button is disabled; because selectSize skips saving for such types, the user's stored
        // choice survives.
        if (DensityUtil2.isSingleLevelType(this.stock.getType())) {
            // 只有 1 档
            selectSize(getSizeName(1));

            sizeButton.setEnabled(false);
            findViewById(R.id.pankou_size_button_wraper).setEnabled(false);
        } else {
            sizeButton.setEnabled(true);
            findViewById(R.id.pankou_size_button_wraper).setEnabled(true);

            // 切换票沿用上次的设置
            if (stockChanged && DensityUtil2.showsOrderCount(stock.getType())) {
                applySavedSize();
            }

        }

    }

    private void applySavedSize() {
        int savedSize = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("key_pankou_size", 10);
        // A saved value outside 1, 5 and 10 maps to no size name, and selectSize would then fail
        // on the map lookup.
        selectSize(getSizeName(savedSize));
    }

    public void setPankouSizeChooseListener(PankouSizeChooseListener sizeChooseListener) {
        this.sizeChooseListener = sizeChooseListener;
        // Clicks report the current size name to the listener; the listener must be non-null since
        // the handler calls it without a check.
        findViewById(R.id.pankou_size_button_wraper).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HorizontalPankouBar.this.sizeChooseListener.onSizeChosen(sizeButton, getSizeName(pankouSize));
            }

        });
    }

    /**
     * size must be one of the sizeConfigs keys; any other name gets null from the map, and
     * unboxing it throws.
     */
    public void selectSize(String size) {
        // Choosing the size already shown does nothing, so no preference write or relayout
        // happens.
        if (getSizeName(pankouSize).equals(size))
            return;
        pankouSize = sizeConfigs.get(size);
        sizeButton.setText("" + pankouSize);

        // Only multi-level stocks save the choice, so forcing size 1 for single-level stocks does
        // not overwrite it.
        if (stock != null && !DensityUtil2.isSingleLevelType(stock.getType())) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("key_pankou_size", pankouSize).apply();
        }

        // Rebinds from the stored snapshot; with none stored yet only the container visibility
        // changes.
        updateLayoutForSize(pankou);
    }

    /**
     * Sticky subscription on the main thread: the last posted snapshot is delivered as soon as
     * this view registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updatePankouList(TradePankouData data) {

        StockTradePankou pankou = data.pankou;

        // 防止 NPE
        if (pankou == null) {
            return;
        }

        // 防止stock 为空
        if (stock == null) {
            return;
        }

        // 只响应自己的买卖盘数据
        if (!TextUtils.equals(stock.getSymbol(), data.updateTime)) {
            return;
        }

        // Consumed sticky event is removed so it is not replayed on the next register.
        EventBus.getDefault().removeStickyEvent(data);

        double buy = pankou.getBuyPct();
        double ask = pankou.getSellPct();

        // Percentages arrive on a 0–100 scale, e.g. buy 62.5 becomes 0.625 and prints as "62.50%".
        DecimalFormat percentFormat = new DecimalFormat("0.00%");

        buyPercent.setText(String.valueOf(percentFormat.format(buy / 100)));
        sellPercent.setText(String.valueOf(percentFormat.format(ask / 100)));

        animateBuyBar((float) buy);

        // Must run before this.pankou is reassigned below, because the bind methods read
        // this.pankou as the previous snapshot.
        updateLayoutForSize(pankou);

        this.pankou = pankou;
    }

    private void updateLayoutForSize(StockTradePankou pankou) {
        boolean sizeOne = pankouSize == 1;

        levelOneContainer.setVisibility(sizeOne ? View.VISIBLE : View.GONE);
        levelTwoContainer.setVisibility(sizeOne ? View.GONE : View.VISIBLE);

        if (!sizeOne) {
            boolean isTenLevels = pankouSize == 10;

            ViewGroup buyContainer = (ViewGroup) levelTwoContainer.findViewById(R.id.level_two_buy_container);
            ViewGroup sellContainer = (ViewGroup) levelTwoContainer.findViewById(R.id.level_two_sell_container);

            // 处理单双档切换的问题
            for (int i = 5; i < 10; i++) {
                buyContainer.getChildAt(i).setVisibility(isTenLevels ? VISIBLE : GONE);
                sellContainer.getChildAt(i).setVisibility(isTenLevels ? VISIBLE : GONE);
            }

        }

        // Any size other than 5 or 10 falls back to the single-level rows.
        if (pankouSize == 5 || pankouSize == 10) {
            updateLevelTwo(pankou);
        } else {
            updateLevelOne(pankou);
        }
    }

    /**
     * Binds only the first trade item: child 0 of the level-one container is the buy side and
     * child 1 the sell side.
     */
    private void updateLevelOne(StockTradePankou pankou) {

        if (pankou == null || pankou.getTradeItems() == null || pankou.getTradeItems().size() == 0) {
            return;
        }

        PankouTradeItem item = pankou.getTradeItems().get(0);

        PankouTradeItem lastItem = null;
        if (this.pankou != null) {
            if (this.pankou.haveTradeItem()) {
                lastItem = this.pankou.getTradeItems().get(0);

            }
        }

        bindTradeItem(item, lastItem, levelOneContainer.getChildAt(0), true);
        bindTradeItem(item, lastItem, levelOneContainer.getChildAt(1), false);

        levelOneContainer.getChildAt(0).setBackgroundColor(buyItemColor);
        levelOneContainer.getChildAt(1).setBackgroundColor(sellItemColor);
    }

    private void updateLevelTwo(StockTradePankou pankou) {
        if (pankou == null || !pankou.haveTradeItem()) {
            return;
        }

        ViewGroup buyContainer = (ViewGroup) levelTwoContainer.findViewById(R.id.level_two_buy_container);
        ViewGroup sellContainer = (ViewGroup) levelTwoContainer.findViewById(R.id.level_two_sell_container);

        List<PankouTradeItem> items = pankou.getTradeItems();

        List<PankouTradeItem> lastItems = null;
        if (this.pankou != null) {
            if (this.pankou.haveTradeItem()) {
                lastItems = this.pankou.getTradeItems();
            }
        }

        // Item i fills row i on both sides, its buy fields on the left and its sell fields on the
        // right.
        for (int i = 0; i < items.size(); i++) {

            PankouTradeItem item = items.get(i);

            PankouTradeItem lastItem = null;
            if (lastItems != null && lastItems.size() > i) {
                lastItem = lastItems.get(i);
            }

            // Items past the ten built rows are skipped; rows with no matching item keep their old
            // text.
            if (buyContainer.getChildCount() > i) {
                bindTradeItem(item, lastItem, buyContainer.getChildAt(i), true);
            }
            if (sellContainer.getChildCount() > i) {
                bindTradeItem(item, lastItem, sellContainer.getChildAt(i), false);
            }

        }

    }

    /**
     * The bar width comes from its layout weight, animated over 300 ms from the current weight to
     * the buy percentage, e.g. from 50 to 62.5.
     */
    private void animateBuyBar(float percent) {
        final float weightStart = ((LayoutParams) buyBar.getLayoutParams()).weight;

        final float weightEnd = percent;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(weightStart, weightEnd);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float weight = (Float) animation.getAnimatedValue();
                // A new params object with zero width each frame, so the width is driven only by
                // the weight.
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
                buyBar.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    /**
     * Price and volume come from the buy or sell fields of the item depending on isBuy; prices are
     * coloured against the stock's last close.
     */
    private void bindTradeItem(PankouTradeItem item, PankouTradeItem lastItem, View container, boolean isBuy) {
        double price = isBuy ? item.getBuyPrice() : item.getSellPrice();
        double tickSize = stock.getTickSize();
        double lastClose = stock.getLastClose();
        double vol = isBuy ? item.getBuyVolume() : item.getSellVolume();

        TextView priceView = (TextView) container.findViewById(R.id.price);
        priceView.setText(String.valueOf(formatPrice(tickSize, price)));
        priceView.setTextColor(pickPriceColor(lastClose, price));

        TextView amountView = (TextView) container.findViewById(R.id.amount);
        String text;
        // Zero volume means no quote on this level, shown as "--".
        if (vol == 0) {
            text = "--";
        } else {
            text = DensityUtil2.formatVolume(vol);
        }

        // 需要加上委托单数
        if (DensityUtil2.showsOrderCount(stock.getType())) {
            int orders = isBuy ? item.getBuyNumber() : item.getSellNumber();
            text += formatOrderCount(orders);
        }

        amountView.setText(text);

        // No animation without a previous snapshot, e.g. right after a stock change.
        if (lastItem != null) {
            double lastVol = isBuy ? lastItem.getBuyVolume() : lastItem.getSellVolume();
            animateAmount(amountView, vol, lastVol);
        }

    }

    /**
     * Pads the count on the left to three characters: 7 gives " (  7)", 0 gives " ( --)", and 1234
     * is longer so no padding gives " (1234)".
     */
    private String formatOrderCount(int orders) {
        String ordersString = String.valueOf(orders);
        if (orders == 0) {
            ordersString = "--";
        }
        // 左侧补空格至宽度 3
        int leftSpaceCount = 3 - ordersString.length();

        for (int i = 0; i < leftSpaceCount; i++) {
            ordersString = " " + ordersString;
        }
        return String.format(" (%s)", ordersString);
    }

    private void animateAmount(final TextView amountView, double vol, double lastVol) {
        if (lastVol == vol) {
            return;
        }
        // A null value stored for the view is treated like a missing entry and replaced.
        if (!amountAnimators.containsKey(amountView) || amountAnimators.get(amountView) == null) {
            amountAnimators.put(amountView, new PankouAmountAnimator());
        }

        PankouAmountAnimator animator = amountAnimators.get(amountView);
        if (animator.isRunning()) {
            animator.cancel();
        }

        // Colour reflects the volume move: more volume than last time picks riseColor, less picks
        // fallColor.
        animator.start(amountView, pickPriceColor((float) lastVol, (float) vol));
    }

    /**
     * Zero price means no quote and always gets flatColor; otherwise above last is rise, below is
     * fall, equal is flat.
     */
    private int pickPriceColor(double last, double price) {

        // 无报价
        if (price == 0)
            return flatColor;

        return price > last ? riseColor : (price < last ? fallColor : flatColor);
    }

    /**
     * Decimal places follow the tick size: 0.01 prints as "0.01", so 2 digits; 0.005 gives 3; with
     * tickSize 0 the default of 2 is kept, and zero price gives "--".
     */
    public static String formatPrice(double tickSize, double price) {
        if (price == 0)
            return "--";
        int digits = 2;
        if (tickSize != 0) {
            String tickSizeStr = String.valueOf(tickSize);
            // Small ticks print in scientific form, e.g. 1.0E-4, so the digits come from the
            // logarithm instead: |log10(0.0001)| = 4.
            if (tickSizeStr.contains("E")) {
                digits = (int) Math.abs(Math.log10(tickSize));
            } else {
                digits = tickSizeStr.replace("0.", "").length();
            }
        }
        String format = "%." + digits + "f";
        return String.format(format, price);
    }

    public void setColors(int riseColor, int fallColor, int flatColor) {
        this.riseColor = riseColor;
        this.fallColor = fallColor;
        this.flatColor = flatColor;
    }

    /**
     * Also builds the level-two rows, so this call is what makes the 5- and 10-level layouts
     * usable.
     */
    public void setBarColors(int buyColor, int sellColor) {
        buyBar.setBackgroundColor(buyColor);
        sellBar.setBackgroundColor(sellColor);

        buyIndicator.setColorFilter(new PorterDuffColorFilter(buyColor, PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(sellColor, PorterDuff.Mode.SRC_ATOP));

        populateLevelTwo();
    }

    public String[] getSizeConfigNames() {
        List<String> names = new ArrayList<>();
        for (String size : sizeConfigs.keySet()) {
            names.add(size);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Reverse lookup from level count to name; returns an empty string when no entry matches.
     */
    public String getSizeName(int size) {
        for (Map.Entry<String, Integer> entry : sizeConfigs.entrySet()) {
            if (entry.getValue().intValue() == size) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * The view listens for snapshots only while its window is visible; re-registering delivers the
     * latest sticky snapshot at once.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else if (visibility != View.VISIBLE && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
