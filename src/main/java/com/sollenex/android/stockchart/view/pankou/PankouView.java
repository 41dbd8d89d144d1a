/*
 * Shows a stock's quote panel: ten price rows with buy and sell labels split by a divider, plus a
 * ListView of trade details, with clicks toggling between all ten rows and a mode that keeps only
 * the two rows beside the divider. Data arrives as sticky EventBus events filtered by symbol. Book
 * updates refill the rows, and detail updates replace, prepend or append adapter rows depending on
 * the loaded and reversed flags. While DensityUtil2.getMillisToOpen reports time left, a Handler
 * ticks once a second to show a countdown in the empty view; detail updates are dropped meanwhile,
 * and a CountDownFinishedEvent is posted when it ends. Scrolling to the top asks
 * DetailHistoryListener for older trades.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.trade.TradeDetailData;
import com.sollenex.android.stockchart.trade.TradePankouData;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.model.StockTradePankou;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.view.pankou.listener.DetailHistoryListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PankouView extends FrameLayout {

    private Context context;

    private LinearLayout wudangContainer;
    private ListView detailList;

    private ChartStock stock;
    private DetailHistoryListener detailHistoryListener;
    private DetailAdapter detailAdapter;
    private PricePickListener pricePickListener;

    private ChartColorUtil colorUtil;

    private TabClickListener tabClickListener;

    private String buyLabel, sellLabel;

    private boolean pricePickEnabled = false;

    private Drawable selector;

    private View detailBtnWrapper = null;
    private View emptyView = null;

    /**
     * True shows all ten price rows; false hides all but the rows tagged wudang_item_4 and
     * wudang_item_5.
     */
    private boolean fiveLevelMode = true;

    private CountDownHandler countDownHandler = null;
    /**
     * While true, onDetailUpdate drops incoming details and updateEmptyView hides the detail list.
     */
    private boolean countingDown = false;

    /**
     * detailEnabled is recomputed in updateLayoutVisibility from the stock type, detailSupported
     * and detailBlocked; when it is false, toggling is ignored.
     */
    private boolean detailEnabled = true;
    private boolean landscape = false;
    private boolean detailSupported = true;
    private boolean detailBlocked = false;
    private boolean verticalLayout = false;

    /**
     * 是否贴底，如果贴底，默认就会滚动
     */
    private boolean atBottom = true;

    public PankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_pankou_view, this);

        this.context = context;
        colorUtil = new ChartColorUtil(context);
        buyLabel = context.getString(R.string.pk_buy);
        sellLabel = context.getString(R.string.pk_sell);

        countDownHandler = new CountDownHandler(this);

        // Orientation is read once here from the display size and is not updated afterwards.
        landscape = isLandscape();

        detailBtnWrapper = findViewById(R.id.pankou_detail_btn_wrapper);
        wudangContainer = (LinearLayout) findViewById(R.id.wudang_container);
        emptyView = findViewById(R.id.detail_empty_view);
        detailList = (ListView) findViewById(R.id.detail_list);

        initWudangRows();

        // The button, the empty view, the price area and the list rows all share the same toggle.
        detailBtnWrapper.setOnClickListener(toggleClickListener);
        emptyView.setOnClickListener(toggleClickListener);

        wudangContainer.setOnClickListener(toggleClickListener);
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleClickListener.onClick(null);
            }
        });
        // Keeps the parent from intercepting the list's gestures, tracks whether the user has left
        // the bottom, and shows the scrollbar only while scrolled away from it.
        detailList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requestDisallowInterceptTouchEvent(true);
                // A cancelled gesture hides and reshows this view, then toggles the mode and
                // consumes the event.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    PankouView.this.setVisibility(GONE);
                    PankouView.this.setVisibility(VISIBLE);

                    toggleClickListener.onClick(null);
                    return true;
                }

                boolean stopped = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                // Counts as the bottom when the last visible index is within the last two rows,
                // e.g. 100 rows with row 98 visible.
                boolean atBottom = detailList.getLastVisiblePosition() >= (detailAdapter.getCount() - 2);
                if (stopped) {
                    // After a release the scrollbar is hidden 300 ms later.
                    detailList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailList.setVerticalScrollBarEnabled(false);
                        }
                    }, 300);
                } else if (!atBottom && !detailList.isVerticalScrollBarEnabled()) {
                    detailList.setVerticalScrollBarEnabled(true);
                }

                detailAdapter.setAutoScroll(atBottom);

                PankouView.this.atBottom = atBottom;
                return false;
            }
        });
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 下拉的时候，要补一些历史数据
                if (firstVisibleItem == 0 && detailList != null) {
                    View childAt = detailList.getChildAt(0);
                    // History is requested only when the top row sits exactly at the top edge, a
                    // listener and a stock exist and at least 30 rows are loaded; the top row's
                    // timestamp is passed along.
                    if (childAt != null && childAt.getTop() == 0 && detailHistoryListener != null && detailAdapter != null && stock != null) {
                        if (detailAdapter.getCount() >= 30) {
                            long firstTimestamp = detailAdapter.getFirstTimestamp();
                            if (firstTimestamp != -1) {
                                detailHistoryListener.onLoadDetailHistory(stock.getSymbol(), firstTimestamp);
                            }
                        }
                    }
                }
            }
        });

        selector = detailList.getSelector();
        detailList.setVerticalScrollBarEnabled(false);

        detailAdapter = new DetailAdapter(context, colorUtil);
        detailList.setAdapter(detailAdapter);
    }

    public void setOnDetailLoadHistoryListener(DetailHistoryListener listener) {
        detailHistoryListener = listener;
    }

    /**
     * Null, or a stock equal to the current one, is ignored; otherwise the adapter, the pane
     * visibility and the countdown are refreshed for it.
     */
    public void setStock(ChartStock stock) {
        if (stock == null)
            return;

        if (isSameStock(stock))
            return;

        this.stock = stock;
        detailAdapter.setStock(stock);

        updateLayoutVisibility();
        updateCountDown();
    }

    private boolean isSameStock(ChartStock stock) {
        if (this.stock == null) {
            return false;
        }
        // Two stocks are equal when their Gson JSON forms match, so a difference in any serialized
        // field counts as a new stock.
        return TextUtils.equals(new Gson().toJson(stock), new Gson().toJson(this.stock));
    }

    private void updateCountDown() {
        // A positive delta enters countdown mode; zero or negative returns to the detail list.
        long delta = DensityUtil2.getMillisToOpen(stock);

        if (delta > 0) {
            countingDown = true;
            updateEmptyView();
            showCountDown(delta);
        } else {
            countingDown = false;
            hideEmptyView();
        }
    }

    private void showCountDown(long delta) {
        // The hour part is the literal text 00; only minutes and seconds come from formatting
        // delta as a Date.
        SimpleDateFormat countdownFormatter = new SimpleDateFormat("00:mm:ss");

        TextView countDownTextView = (TextView) emptyView.findViewById(R.id.count_down);
        FontUtil.applyToView(countDownTextView);
        countDownTextView.setVisibility(View.VISIBLE);
        countDownTextView.setText(countdownFormatter.format(new Date(delta)));

        // Any pending tick is dropped first, so at most one message 1 is queued.
        if (countDownHandler.hasMessages(1)) {
            countDownHandler.removeMessages(1);
        }

        // At one second or less the countdown ends: countingDown is cleared and a sticky
        // CountDownFinishedEvent carries the symbol. Otherwise the next tick, one second later,
        // calls updateCountDown again, which recomputes delta; for example 5000 ms is shown and
        // rescheduled until delta reaches 1000 or below.
        if (delta <= 1000) {
            countingDown = false;

            CountDownFinishedEvent event = new CountDownFinishedEvent();
            event.symbol = stock.getSymbol();
            EventBus.getDefault().postSticky(event);
        } else {
            countDownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void updateEmptyView() {
        if (emptyView.getVisibility() != VISIBLE) {
            emptyView.setVisibility(VISIBLE);
        }

        // 更新倒计时模式的视图
        boolean small = !(wudangContainer.getVisibility() == VISIBLE && fiveLevelMode);
        emptyView.findViewById(R.id.empty_image).setVisibility(small ? VISIBLE : GONE);
        TextView descTextView = (TextView) emptyView.findViewById(R.id.empty_desc);
        TextView countDownTextView = (TextView)emptyView.findViewById(R.id.count_down);

        if (countingDown) {
            descTextView.setText("开盘倒计时");

            // In landscape with all ten rows visible, the description is hidden and only the
            // countdown text shows.
            descTextView.setVisibility(landscape && wudangContainer.getVisibility() == View.VISIBLE && fiveLevelMode ? View.GONE : View.VISIBLE);
            countDownTextView.setVisibility(View.VISIBLE);
            detailList.setVisibility(GONE);
        }
    }

    /**
     * 是否是横屏
     */
    private boolean isLandscape() {
        boolean isLandscape;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Display.getSize exists from API 13; older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            isLandscape = size.x > size.y;
        } else {
            isLandscape = display.getWidth() > display.getHeight();
        }
        return isLandscape;
    }

    /**
     * Holds the view weakly so queued ticks do not keep it alive; message 1 is a countdown tick
     * and is skipped once the view is gone.
     */
    private static class CountDownHandler extends Handler {
        private final WeakReference<PankouView> viewRef;

        public CountDownHandler(PankouView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (viewRef.get() != null) {
                    viewRef.get().updateCountDown();
                }
            }
        }
    }

    /**
     * Restores the detail list and hides the empty view, changing visibility only where needed.
     */
    private void hideEmptyView() {
        if (detailList.getVisibility() == GONE) {
            detailList.setVisibility(VISIBLE);
        }
        if (emptyView.getVisibility() == VISIBLE) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Ignored when details are disabled or price picking is on. Otherwise it flips fiveLevelMode,
     * updates the rows, scrolls to the last detail after the list's pending layout, swaps the
     * arrow icon and reports tab 1 for the price rows or tab 2 for details.
     */
    private View.OnClickListener toggleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!detailEnabled || pricePickEnabled)
                return;

            fiveLevelMode = !fiveLevelMode;

            updateWudangVisibility();

            detailList.post(new Runnable() {
                @Override
                public void run() {
                    detailList.setSelection(detailAdapter.getCount() - 1);
                }
            });

            int arrowResId = fiveLevelMode ? R.drawable.trade_detail_arrow_up : R.drawable.trade_detail_arrow_down;
            ((ImageView) detailBtnWrapper.findViewById(R.id.detail_arrow)).setImageResource(arrowResId);

            if (tabClickListener != null) {
                String tab = fiveLevelMode ? "五档" : "明细";
                int index = fiveLevelMode ? 1 : 2;
                tabClickListener.onTabClick(tab, index);
            }
        }
    };

    /**
     * Inflates ten rows, tagged wudang_item_0 to wudang_item_9 in that order, into the price
     * container.
     */
    private void initWudangRows() {
        for (int i = 0; i < 10; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pankou_wudang, detailList, false);

            wudangContainer.addView(view);

            final TextView nameView = (TextView) view.findViewById(R.id.name);
            final TextView priceView = (TextView) view.findViewById(R.id.price);
            final TextView amountView = (TextView) view.findViewById(R.id.amount);

            nameView.setText("");
            priceView.setText("");
            amountView.setText("");

            nameView.setTypeface(FontUtil.getTypeface());
            priceView.setTypeface(FontUtil.getTypeface());
            amountView.setTypeface(FontUtil.getTypeface());

            view.setTag("wudang_item_" + i);

            // In price-pick mode a click parses the row's price text, and text that is not a
            // float, such as "--" or empty, is ignored through NumberFormatException; otherwise
            // the click toggles the mode.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pricePickEnabled && pricePickListener != null) {
                        try {
                            float price = Float.parseFloat(priceView.getText().toString());
                            pricePickListener.onPricePicked(price);
                        } catch (NumberFormatException e) {
                        }
                    } else if (toggleClickListener != null) {
                        toggleClickListener.onClick(v);
                    }
                }
            });
        }

        // Adds a 1-pixel divider with 2 dp margins in the theme's split color, or transparent if
        // it is unset, at childCount/2 = 5, between wudang_item_4 and wudang_item_5; the
        // TypedArray is recycled afterwards.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_split_color});
        int margin = (int) DensityUtil2.dpToPx(getContext(), 2);
        View bottomLine = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(0, margin, 0, margin);
        bottomLine.setLayoutParams(lp);
        bottomLine.setBackgroundColor(a.getColor(0, Color.TRANSPARENT));
        wudangContainer.addView(bottomLine, wudangContainer.getChildCount() / 2);
        a.recycle();
    }

    private void updateWudangVisibility() {
        for (int i = 0; i < wudangContainer.getChildCount(); i++) {
            View view = wudangContainer.getChildAt(i);
            // The divider has no name view, so it is skipped and stays visible in both modes.
            if (view.findViewById(R.id.name) == null) {
                continue;
            }
            Object tag = view.getTag();

            if (tag == null) {
                continue;
            }
            // Rows 4 and 5, the two beside the divider, stay visible in both modes.
            if (!tag.equals("wudang_item_4") && !tag.equals("wudang_item_5")) {
                view.setVisibility(fiveLevelMode ? VISIBLE : GONE);
            }
        }
    }

    private void updateWudangPrices(StockTradePankou pankou) {
        // Items are matched to rows in child order, skipping the divider, until either the rows or
        // the items run out.
        List<StockTradePankou.VerticalPankouItem> items = pankou.getVerticalFivePankouItems(buyLabel, sellLabel);

        int index = 0;
        for (int i = 0; i < wudangContainer.getChildCount() && index < items.size(); i++) {
            View view = wudangContainer.getChildAt(i);
            if (view.findViewById(R.id.name) == null) {
                continue;
            }

            StockTradePankou.VerticalPankouItem item = items.get(index);

            TextView nameView = (TextView) view.findViewById(R.id.name);
            AutoResizeTextView priceView = (AutoResizeTextView) view.findViewById(R.id.price);
            TextView amountView = (TextView) view.findViewById(R.id.amount);

            nameView.setText(item.name);

            // A null or zero price shows "--" with a change of 0 for its color; otherwise the
            // color follows the difference from the last close.
            Double price = item.price == null ? 0 : item.price;
            priceView.setText(price == 0 ? "--" : DensityUtil2.formatPrice(stock.getTickSize(), price));
            Double change = price == 0 ? 0 : price - stock.getLastClose();
            priceView.setTextColor(colorUtil.getColorForChange(change));

            // Volume is truncated to a whole number. For lot-traded or lot-counted types with a
            // nonzero lot size it is shown in lots, e.g. 1500 with lot size 100 shows 15, and zero
            // shows "--".
            double volume = item.volume == null ? 0 : item.volume.longValue();
            if ((DensityUtil2.isLotTradedType(stock.getType()) || DensityUtil2.isLotCountedType(stock.getType()))
                && stock.getLotSize() != 0)
            {
                volume /= stock.getLotSize();
            }
            amountView.setText(volume == 0 ? "--" : DensityUtil2.formatVolume(volume));

            index++;
        }
    }


    /**
     * Starts a tick at once if none is queued, so a countdown resumes after reattaching. It
     * registers for events only when not already registered, since EventBus rejects a second
     * registration.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!countDownHandler.hasMessages(1)) {
            countDownHandler.sendEmptyMessage(1);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops the flash and pending ticks and unregisters, so no event or tick reaches a detached
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detailAdapter != null) {
            detailAdapter.cancelFlash();
        }
        countDownHandler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky delivery hands this view a price update that was posted before it registered. The
     * event is dropped unless data.updateTime equals the current symbol; otherwise it is removed
     * so it is not delivered again, and the rows are refilled in a posted runnable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPankouUpdate(final TradePankouData data) {
        // 判断数据的来源
        if (stock == null || !TextUtils.equals(stock.getSymbol(), data.updateTime)) {
            return;
        }

        EventBus.getDefault().removeStickyEvent(data);

        wudangContainer.post(new Runnable() {
            @Override
            public void run() {
                updateWudangPrices(data.pankou);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDetailUpdate(TradeDetailData data) {
        if (stock == null || !TextUtils.equals(stock.getSymbol(), data.source)) {
            return;
        }

        // The sticky event is removed before the countdown check, so details that arrive during
        // the countdown are discarded, not kept.
        EventBus.getDefault().removeStickyEvent(data);

        if (countingDown)
            return;

        // 把数据颠倒过来
        List<StockTradeDetail> details = data.details;
        // The list is reversed in place, which also changes data.details.
        Collections.reverse(details);

        // Any exception, such as details.get(0) on an empty push, is printed and the update is
        // skipped.
        try {
            hideEmptyView();

            // 替换数据
            if (data.loaded && !data.reversed) {
                replaceDetails(details);
                // 附加数据怎么来的，就从哪里附加上去
            } else if (data.loaded && data.reversed) {
                prependDetails(details);
            } else {
                // 推送过来的单条，只需要一条
                StockTradeDetail detail = details.get(0);
                // After the reversal, details.get(0) is the last element of the incoming list.
                appendDetail(detail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 在顶部加载一些历史数据
     */
    private void prependDetails(List<StockTradeDetail> prepends) {
        if (prepends == null || prepends.size() <= 0)
            return ;

        detailAdapter.prependDetails(prepends);
        // Selecting the index equal to the number of prepended rows keeps the previous top row at
        // the top, e.g. 20 new rows put former row 0 at index 20.
        detailList.setSelection(prepends.size());
    }

    /**
     * An empty load shows 50 placeholder rows instead of keeping the old rows; either way the list
     * jumps to the bottom and hides its scrollbar.
     */
    private void replaceDetails(List<StockTradeDetail> details) {
        if (details.size() == 0) {
            detailAdapter.showPlaceholders();
        } else {
            detailAdapter.replaceDetails(details);
        }
        detailList.setSelection(Integer.MAX_VALUE);
        detailList.setVerticalScrollBarEnabled(false);
    }

    /**
     * stock must already be set, as its symbol is read, and details for another symbol are
     * ignored. The adapter highlights, and the list smooth-scrolls to the end, only while atBottom
     * is true.
     */
    public void appendDetail(StockTradeDetail detail) {
        if (detailList == null)
            return;

        if (!TextUtils.equals(stock.getSymbol(), detail.getSymbol()))
            return;

        detailAdapter.appendDetail(detail, atBottom);

        if (atBottom && detailList.isVerticalScrollBarEnabled()) {
            detailList.setVerticalScrollBarEnabled(false);
        }
        if (atBottom) {
            detailList.smoothScrollToPosition(Integer.MAX_VALUE);
        }
    }


    public void setOnWudangPricePickedListener(PricePickListener listener) {
        this.pricePickListener = listener;
    }

    /**
     * Picking restores the list's original selector saved in the constructor; otherwise a
     * transparent selector hides row press feedback.
     */
    public void setPankouPricePickEnable(boolean enable) {
        pricePickEnabled = enable;
        if (pricePickEnabled) {
            detailList.setSelector(selector);
        } else {
            detailList.setSelector(R.color.transparent);
        }
    }

    /**
     * Takes effect only at the next updateLayoutVisibility, which runs from setStock with a new
     * stock or from setVerticalLayout.
     */
    public void disableDetail() {
        detailSupported = false;
    }

    public void setVerticalLayout(boolean vertical) {
        this.verticalLayout = vertical;
        updateLayoutVisibility();
    }

    /**
     * Requires stock to be set, as its type is read first.
     */
    private void updateLayoutVisibility() {
        // 更新可见性
        int stockType = stock.getType();
        boolean isIndex = DensityUtil2.isIndex(stockType);
        boolean isMutual = DensityUtil2.isMutual(stockType);
        boolean isHuShen300 = DensityUtil2.isHuShen300(stockType);

        // Index, mutual and HuShen300 types get no price rows.
        boolean wudangVisible = !(isIndex || isMutual || isHuShen300);
        detailEnabled = DensityUtil2.isDetailSupported(stockType, verticalLayout) && detailSupported;
        if (DensityUtil2.isLotTradedType(stockType)) {
            detailEnabled = detailEnabled && !detailBlocked;
        }

        View detailListWrapper = findViewById(R.id.detail_list_wrapper);
        detailListWrapper.setVisibility(detailEnabled ? VISIBLE : GONE);

        wudangContainer.setVisibility(wudangVisible ? VISIBLE : GONE);

        // The toggle button shows only when both the price rows and the detail pane are visible.
        boolean showBtns = !(wudangContainer.getVisibility() == View.VISIBLE && detailListWrapper.getVisibility() == View.VISIBLE);
        detailBtnWrapper.setVisibility(showBtns ? GONE : VISIBLE);
    }

    /**
     * 屏蔽明细功能
     */
    public void blockDetail() {
        // Applies only to lot-traded types, and only from the next updateLayoutVisibility.
        detailBlocked = true;
    }

    public void setOnPankouTabClickListener(final PankouView.TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public interface TabClickListener {
        void onTabClick(String tabName, int tabIndex);
    }

    /**
     * Posted as a sticky event when a countdown ends, carrying the symbol whose countdown
     * finished.
     */
    public static class CountDownFinishedEvent {
        public String symbol;
    }

    /**
     * Receives the tapped price row's text parsed as a float.
     */
    public interface PricePickListener {
        void onPricePicked(float price);
    }
}
