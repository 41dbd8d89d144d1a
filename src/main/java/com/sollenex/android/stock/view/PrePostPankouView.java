/*
 * Shows a pre/post-market order book of ten price rows, five above and five below a divider, above
 * a scrolling trade-detail list. The list is fed by sticky EventBus TradeDetailResult events.
 * setStock must run before anything else: it binds the stock to the adapter, decides from the
 * stock type which sections show, and resets the list. Clicks toggle between all ten rows and only
 * the two rows beside the divider, unless price picking is on, in which case a row tap reports its
 * price. Touch tracking records whether the user sits at the list bottom, which decides whether
 * new trades scroll into view. Reaching the top with 30 or more rows asks the history listener for
 * older data.
 */
package com.sollenex.android.stock.view;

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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.querier.results.TradeDetailResult;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.view.pankou.DetailAdapter;
import com.sollenex.android.stockchart.view.pankou.listener.DetailHistoryListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 盘前盘后下方买卖预览盘口视图
 */

public class PrePostPankouView extends FrameLayout {

    /**
     * 五档买卖展示视图： LinearLayout.
     * <p>
     * 结构：上下各五个档位行，中间为分割线
     */
    private LinearLayout wudangContainer;
    /**
     * 盘口明细列表视图
     */
    private ListView detailList;

    /**
     * 明细视图数据适配器
     */
    private DetailAdapter pankouAdapter;

    /**
     * 五档价格选取事件
     */
    private WudangPriceListener wudangPriceListener;
    /**
     * 下方查明细/查盘口点击事件
     */
    private PankouTabListener pankouTabListener;

    /**
     * 是否允许点击五档选取价格
     */
    private boolean pricePickEnabled = false;
    /**
     * 下方查明细，查盘口视图
     */
    private View detailButtonWrapper = null;
    /**
     * 明细空视图
     */
    private View emptyView = null;
    /**
     * 五档是否展开
     */
    private boolean expanded = true;


    /**
     * Null until the first non-null setStock call; incoming detail events are ignored while it is
     * null.
     */
    private ChartStock stock;

    /**
     * Holds the view only weakly, so a reset message still in the queue does not keep a detached
     * view alive.
     */
    private PankouHandler handler = null;

    private String buyText;
    private String sellText;


    /**
     * 是否暂停更新明细
     */
    private boolean paused = false;

    /**
     * Set by updateSectionVisibility. The expand/collapse toggle does nothing while the detail
     * section is hidden.
     */
    private boolean detailVisible = true;
    /**
     * 默认竖屏
     */
    private boolean landscape = false;
    /**
     * 默认是支持明细
     */
    private boolean detailEnabled = true;
    /**
     * 权证是否隐藏明细
     */
    private boolean detailHidden = false;
    /**
     * 是否全视图模式，默认否
     */
    private boolean fullMode = false;

    /**
     * Refreshed on every touch of the list; decides whether onLatestDetail keeps the newest trade
     * in view.
     */
    private boolean atBottom = true;
    /**
     * The list's default selector, saved so setPankouPricePickEnable can restore it after
     * switching to a transparent one.
     */
    private Drawable selector;
    /**
     * 展开/收起五档的点击事件
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggling applies only when the detail section is visible and rows are not being used
            // to pick prices.
            if (detailVisible && !pricePickEnabled) {
                expanded = !expanded;
                updateWudangVisibility();
                // Posted, so the jump to the last row happens after the row visibility change has
                // been handled.
                detailList.post(new Runnable() {
                    @Override
                    public void run() {
                        detailList.setSelection(pankouAdapter.getCount() - 1);
                    }
                });
                int resId = expanded ? R.drawable.trade_detail_arrow_up : R.drawable.trade_detail_arrow_down;
                ((ImageView) detailButtonWrapper.findViewById(R.id.detail_arrow)).setImageResource(resId);
                if (pankouTabListener != null) {
                    // Expanded reports the first label with position 1; collapsed reports the
                    // second label with position 2.
                    String tab = expanded ? "五档" : "明细";
                    int position = expanded ? 1 : 2;
                    pankouTabListener.onTabClick(tab, position);
                }
            }
        }
    };
    private Context context;
    private ChartColorUtil colorUtil;
    private DetailHistoryListener detailHistoryListener;

    /**
     * Order matters here. The context field is set before addWudangRows, which inflates rows with
     * it. The adapter is created last, which works because the listeners only read it when an
     * event arrives.
     */
    public PrePostPankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_pankou_view, this);
        this.context = context;
        this.colorUtil = new ChartColorUtil(context);

        buyText = context.getString(R.string.pk_buy);
        sellText = context.getString(R.string.pk_sell);

        handler = new PankouHandler(this);
        landscape = isLandscape();

        detailButtonWrapper = findViewById(R.id.pankou_detail_btn_wrapper);
        wudangContainer = (LinearLayout) findViewById(R.id.wudang_container);
        emptyView = findViewById(R.id.detail_empty_view);
        detailList = (ListView) findViewById(R.id.detail_list);

        addWudangRows();
        detailButtonWrapper.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);
        wudangContainer.setOnClickListener(clickListener);
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click listener ignores its view argument, so passing null is enough to
                // trigger a toggle.
                clickListener.onClick(null);
            }
        });
        detailList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent containers from intercepting the gesture, so the list keeps its own
                // scroll.
                requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 取消时刷新视图并切换展开状态
                    setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    // A cancelled gesture also toggles expansion and is consumed, so none of the
                    // bottom tracking below runs for it.
                    clickListener.onClick(null);
                    return true;
                }

                // CANCEL has already returned above, so in practice only UP reaches this as an
                // end.
                boolean isEnd = event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP;
                // The list counts as at the bottom when the last visible row is within the final
                // two. With 50 rows, the last visible position must be 48 or more.
                boolean toBottom = detailList.getLastVisiblePosition() >= pankouAdapter.getCount() - 2;
                if (isEnd) {
                    // The scrollbar shows while the user drags away from the bottom and is hidden
                    // again 300 ms after the finger lifts.
                    detailList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailList.setVerticalScrollBarEnabled(false);
                        }
                    }, 300);
                } else if (!toBottom && !detailList.isVerticalScrollBarEnabled()) {
                    detailList.setVerticalScrollBarEnabled(true);
                }
                pankouAdapter.setAutoScroll(toBottom);
                atBottom = toBottom;
                // Returning false leaves normal scrolling and item clicks to the list itself.
                return false;
            }
        });
        selector = detailList.getSelector();

        detailList.setVerticalScrollBarEnabled(false);
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int s) {
                if (s == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && stock != null) {
                    // 盘前盘后明细手动滚动事件
                    TrackEvent trackEvent = new TrackEvent(1600, 87);
                    trackEvent.addParam("symbol", stock.getSymbol());
                    trackEvent.addParam("type", String.valueOf(stock.getType()));
                    EventTracker.track(trackEvent);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // History loads only when the first row sits exactly at the top edge, a listener,
                // stock and adapter exist, and the adapter holds at least 30 rows. The first row's
                // timestamp is passed as the cursor, and -1 means there is no cursor.
                if (firstVisibleItem == 0 && detailList != null) {
                    View item = detailList.getChildAt(0);
                    if (item != null && item.getTop() == 0) {
                        if (detailHistoryListener != null && pankouAdapter != null
                                && stock != null && pankouAdapter.getCount() >= 30) {
                            long cursor = pankouAdapter.getFirstTimestamp();
                            if (cursor != -1) {
                                detailHistoryListener.onLoadDetailHistory(stock.getSymbol(), cursor);
                            }
                        }
                    }
                }
            }
        });

        pankouAdapter = new DetailAdapter(context, colorUtil);
        detailList.setAdapter(pankouAdapter);
    }


    /**
     * 加载盘口五档及盘口明细
     *
     * @param chartStock 股票信息
     */
    public void setStock(ChartStock chartStock) {
        // A null stock is ignored. A stock equal to the current one keeps the list and the pause
        // state as they are.
        if (chartStock == null) {
            return;
        }

        if (isSameStock(chartStock)) {
            return;
        }
        stock = chartStock;

        // 设置明细数据股票信息
        pankouAdapter.setStock(chartStock);
        // 明细隐藏/展示
        updateSectionVisibility();

        // 重置盘口/明细状态数据
        resetState();
    }

    public void setOnDetailLoadHistoryListener(DetailHistoryListener historyListener) {
        this.detailHistoryListener = historyListener;
    }

    /**
     * Stocks count as the same only when symbol, type, lot size and tick size all match. The same
     * symbol with a different lot size is treated as a new stock and resets the view.
     */
    private boolean isSameStock(ChartStock chartStock) {
        if (stock == null) {
            return false;
        }
        boolean sameSymbol = TextUtils.equals(chartStock.getSymbol(), stock.getSymbol());
        boolean sameType = chartStock.getType() == stock.getType();
        boolean sameRatio = chartStock.getLotSize() == stock.getLotSize();
        boolean sameTickSize = chartStock.getTickSize() == stock.getTickSize();

        return sameSymbol && sameType && sameRatio && sameTickSize;
    }

    /**
     * Clears the pause flag and makes the list visible again in place of the empty view.
     */
    private void resetState() {
        paused = false;
        // Reset list
        showDetailList();
    }

    /**
     * Compares display width and height; below API 13 it uses the older getters because
     * Display.getSize is not available there.
     */
    private boolean isLandscape() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.x > size.y;
        }
        int width = display.getWidth();
        int height = display.getHeight();
        return width > height;
    }


    private void showDetailList() {
        if (detailList.getVisibility() == GONE) {
            detailList.setVisibility(VISIBLE);
        }
        if (emptyView.getVisibility() == VISIBLE) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Adds ten rows tagged wudang_item_0 to wudang_item_9, then a divider. The divider index is
     * half the child count, so 10 children give index 5, between the rows tagged 4 and 5.
     */
    private void addWudangRows() {
        // 添加10个档位
        for (int i = 0; i < 10; i++) {
            final View item = LayoutInflater.from(context).inflate(R.layout.item_pankou_wudang, detailList, false);
            wudangContainer.addView(item);

            final TextView nameView = (TextView) item.findViewById(R.id.name);
            final TextView priceView = (TextView) item.findViewById(R.id.price);
            TextView amountView = (TextView) item.findViewById(R.id.amount);

            nameView.setText("");
            priceView.setText("");
            amountView.setText("");

            nameView.setTypeface(FontUtil.getTypeface());
            priceView.setTypeface(FontUtil.getTypeface());
            amountView.setTypeface(FontUtil.getTypeface());

            item.setTag("wudang_item_" + i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In price-pick mode the row's displayed text is parsed as the price. Rows
                    // start empty, so a tap before prices arrive throws NumberFormatException and
                    // is skipped. Outside that mode the tap toggles expansion.
                    if (pricePickEnabled && wudangPriceListener != null) {
                        try {
                            float price = Float.parseFloat(priceView.getText().toString());
                            wudangPriceListener.onPricePicked(price);
                        } catch (NumberFormatException e) {
                            // 价格不是数字时忽略
                        }
                    } else if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }
        // 买五卖五档的分割线
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_split_color});
        // The divider is 1 px high with 2 dp margins above and below.
        int padding = (int) DensityUtil2.dpToPx(getContext(), 2.0F);  // 上下边距各2dp
        View splitView = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.bottomMargin = padding;
        lp.topMargin = padding;
        splitView.setLayoutParams(lp);
        // Uses the theme's chart split color, or transparent when the theme does not define it.
        splitView.setBackgroundColor(a.getColor(0, Color.TRANSPARENT));
        wudangContainer.addView(splitView, wudangContainer.getChildCount() / 2);
        // The TypedArray is recycled only after its color has been read.
        a.recycle();
    }

    /**
     * Children without a name view, such as the divider, are skipped. Collapsing hides eight rows
     * and keeps the two tagged 4 and 5, the rows on either side of the divider.
     */
    private void updateWudangVisibility() {
        for (int i = 0; i < wudangContainer.getChildCount(); i++) {
            View current = wudangContainer.getChildAt(i);
            if (current.findViewById(R.id.name) == null) {
                continue;
            }
            Object tag = current.getTag();
            if (tag != null && !tag.equals("wudang_item_4") && !tag.equals("wudang_item_5")) {
                current.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The reset runs through the handler on a later loop pass; the hasMessages check avoids
        // queuing it twice.
        if (!handler.hasMessages(PankouHandler.MSG_RESET)) {
            handler.sendEmptyMessage(PankouHandler.MSG_RESET);
        }
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pankouAdapter != null) {
            // Stops the adapter's flash effect and drops any queued reset before unregistering, so
            // nothing updates the view after detach.
            pankouAdapter.cancelFlash();
        }
        handler.removeMessages(PankouHandler.MSG_RESET);
        EventBus.getDefault().unregister(this);
    }

    private static class PankouHandler extends Handler {

        public static final int MSG_RESET = 0x01;

        private final WeakReference<PrePostPankouView> viewRef;

        public PankouHandler(PrePostPankouView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET:
                    // If the view has already been collected, the message is dropped.
                    if (viewRef.get() != null) {
                        viewRef.get().resetState();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Because the subscription is sticky, a result posted before registration is still delivered
     * when the view registers. Only results whose message matches the current symbol are used. The
     * sticky copy is removed before the pause check, so a result that arrives while paused is
     * dropped for good.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDetailUpdate(TradeDetailResult result) {
        if (stock == null || !TextUtils.equals(stock.getSymbol(), result.message)) {
            return;
        }

        // 移除粘性事件
        EventBus.getDefault().removeStickyEvent(result);

        if (paused) {
            return;
        }

        // 倒序明细列表
        List<StockTradeDetail> details = result.tradeDetails;
        // Reverses the event's own list in place. Full and cached results then use the whole list,
        // and an incremental result uses only the first element after reversal. For [a, b, c] that
        // element is c. An empty incremental list throws at get(0), and the catch below only logs
        // it.
        Collections.reverse(details);
        try {
            showDetailList();
            // 请求全量明细数据，替换明细列表
            if (result.completed && !result.cached) {
                setDetails(details);
            } else if (result.completed && result.cached) {
                // 加载明细历史数据，前置到数据列表顶部
                appendDetails(details);
            } else {
                // 加载最新明细数据，添加到数据列表底部
                onLatestDetail(details.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 顶部加载历史数据
     * @param details
     */
    private void appendDetails(List<StockTradeDetail> details) {
        // After prepending, selecting index details.size() keeps the previously top row in view.
        // With 20 rows prepended, the old first row is now at index 20.
        if (details != null && details.size() > 0) {
            pankouAdapter.prependDetails(details);
            detailList.setSelection(details.size());
        }
    }

    // 设置全量明细
    private void setDetails(List<StockTradeDetail> details) {
        // 显示占位符
        if (details.size() == 0) {
            // An empty full result shows placeholders rather than the empty view.
            pankouAdapter.showPlaceholders();
        } else {
            // 替换全量数据
            pankouAdapter.replaceDetails(details);
        }
        // Selecting Integer.MAX_VALUE jumps to the last row, and the scrollbar is hidden to match
        // the at-bottom state.
        detailList.setSelection(Integer.MAX_VALUE);
        detailList.setVerticalScrollBarEnabled(false);
    }

    /**
     * Needs a stock already set by setStock and drops any trade for a different symbol. When the
     * user has scrolled up, the trade is added without moving the list. At the bottom, the
     * scrollbar is hidden and the list jumps to the new last row.
     */
    public void onLatestDetail(StockTradeDetail detail) {
        if (detailList == null) {
            return;
        }
        if (!TextUtils.equals(stock.getSymbol(), detail.getSymbol())) {
            return;
        }
        pankouAdapter.appendDetail(detail, atBottom);
        if (atBottom && detailList.isVerticalScrollBarEnabled()) {
            detailList.setVerticalScrollBarEnabled(false);
        }
        if (atBottom) {
            detailList.setSelection(Integer.MAX_VALUE);
        }
    }

    public void setOnWudangPricePickedListener(WudangPriceListener l) {
        wudangPriceListener = l;
    }



    public interface WudangPriceListener {
        void onPricePicked(float price);
    }

    /**
     * On enable the saved default selector comes back, so row taps show feedback; on disable a
     * transparent selector is used.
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
     * Requires setStock to have run first, because updateSectionVisibility reads the stock's type.
     */
    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
        updateSectionVisibility();
    }

    /**
     * The price rows are hidden for index, fund and bond types. The detail list needs support for
     * the type in the current mode and detailEnabled, and a warrant also needs detailHidden to be
     * false. The toggle bar shows only when both sections are visible, so a bond with detail
     * support shows only the list.
     */
    private void updateSectionVisibility() {
        int type = stock.getType();
        boolean wudangVisible = !(DensityUtil2.isIndex(type) || DensityUtil2.isFund(type) || DensityUtil2.isBond(type));
        // 支持明细 && 开关打开；权证另需未隐藏明细
        detailVisible = DensityUtil2.isDetailSupported(type, fullMode) && detailEnabled;
        if (DensityUtil2.isWarrant(type)) {
            detailVisible = detailVisible && !detailHidden;
        }

        View detailWrapper = findViewById(R.id.detail_list_wrapper);
        detailWrapper.setVisibility(detailVisible ? VISIBLE : GONE);

        // 五档显示/隐藏
        wudangContainer.setVisibility(wudangVisible ? VISIBLE : GONE);

        // 查明细/查盘口区域展示
        boolean visible = wudangContainer.getVisibility() == VISIBLE && detailWrapper.getVisibility() == VISIBLE;
        detailButtonWrapper.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface PankouTabListener {
        void onTabClick(String title, int position);
    }

    /**
     * 查看明细、查看盘口 TAB点击事件
     *
     * @param l
     */
    public void setOnPankouTabClickListener(PankouTabListener l) {
        pankouTabListener = l;
    }

}
