/*
 * Shows the buy and sell broker queues of one stock as two columns of fixed rows. Rows are
 * inflated once by buildRows and later rewritten in place by fillBuyBrokers and fillSellBrokers,
 * which flatten each price level's broker list into consecutive rows. Data arrives as sticky
 * TradeBrokerData events on the main thread. updateBrokerList keeps only events whose nextCursor
 * matches the stock's symbol, either replaces both lists or merges a single-level update through
 * StockTradeBrokerManager, and then redraws. A bound MessageService is handed to the quote
 * heartbeat, which runs only between onResume and onPause.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.PankouQueryEngine;
import com.sollenex.android.common.querier.requests.StockQuoteQuery;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.chart.BrokerNameMap;
import com.sollenex.android.stock.chart.StockTradeBrokerManager;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.trade.TradeBrokerData;
import com.sollenex.android.stockchart.model.StockTradeBroker;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class BrokerDetailActivity extends BaseActivity {
    /**
     * Static, so the 100 ms throttle in isTooFrequent is shared by every instance.
     */
    private static long lastClickTime;

    private ViewGroup buyContainer;
    private ViewGroup sellContainer;

    private List<StockTradeBroker> buyBrokers;
    private List<StockTradeBroker> sellBrokers;

    /**
     * Number of rows built per side and the cap on rows filled; buildRows numbers only the first
     * 20 and blanks the rest.
     */
    private final int maxBrokers = 40;
    private MessageService messageService;
    private boolean serviceBound;
    /**
     * Quote polling for this stock; it receives the message service once bound and is started and
     * stopped with the activity's resume and pause.
     */
    private QuoteHeartbeatController quoter = new QuoteHeartbeatController(new PankouQueryEngine(2000L));
    private StockQuote quote;

    /**
     * Code-to-name lookup used by bindBrokerRow; filled by load() in onCreate before any row is
     * bound.
     */
    private BrokerNameMap brokerNames = new BrokerNameMap();

    private Drawable buyIndicator;
    private Drawable sellIndicator;

    /**
     * The quote travels as a parcelable extra; without it the title has no stock name, quoting
     * never starts and every broker event is ignored.
     */
    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, BrokerDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_detail);
        getSupportActionBar().hide();

        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            quote = getIntent().getParcelableExtra("extra_stock");
        }

        // Registering delivers any pending sticky TradeBrokerData at once, before initViews has
        // found the containers, so that first event only stores the lists without drawing them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Remembers whether binding was started, so onDestroy only unbinds a connection that was
        // requested.
        serviceBound = bindService(new Intent(this, MessageService.class), connection, Context.BIND_AUTO_CREATE);
        brokerNames.load();
        initViews();
    }

    private void initViews() {
        buyContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
        sellContainer = (ViewGroup) findViewById(R.id.sell_broker_container);

        ImageView back = (ImageView) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.action_bar_broker_name);
        if(quote != null){
            title.setText(quote.name + "-经纪商队列");
        }else{
            title.setText("经纪商队列");
        }

        // Builds all 40 rows per side up front, numbered 1 to 20 because the offset is 0.
        buildRows(maxBrokers, 0);
    }

    private void buildRows(int maxBrokers, int offset) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Fresh drawables are tinted with theme colours through SRC_ATOP, blue for buy and gold
        // for sell; each side's single drawable becomes the level background of its first 20 rows.
        buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
        buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColorFromTheme(R.attr.attr_pankou_bar_blue, this), PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColorFromTheme(R.attr.attr_color_gold, this), PorterDuff.Mode.SRC_ATOP));

        for (int i = 0; i < maxBrokers; i++) {
            View buyRow = mInflater.inflate(R.layout.broker_item, buyContainer, false);
            View sellRow = mInflater.inflate(R.layout.broker_item, sellContainer, false);

            // Example: with offset 0, row i = 4 shows level 5 on both sides.
            if(i < 20){
                String level = String.valueOf(i + offset + 1);
                TextView buyLevel = (TextView) buyRow.findViewById(R.id.broker_level);
                TextView sellLevel = (TextView) sellRow.findViewById(R.id.broker_level);
                buyLevel.setText(level);
                sellLevel.setText(level);
                buyLevel.setBackgroundDrawable(buyIndicator);
                sellLevel.setBackgroundDrawable(sellIndicator);
            }
        // Rows 20 and up start with blank level, code and name text.
        if(i >= 20){
            TextView bLevel = (TextView) buyRow.findViewById(R.id.broker_level);
            TextView bCode = (TextView) buyRow.findViewById(R.id.broker_code);
            TextView bName = (TextView) buyRow.findViewById(R.id.broker_name);

            bLevel.setText("");
            bCode.setText("");
            bName.setText("");

            TextView sLevel = (TextView) sellRow.findViewById(R.id.broker_level);
            TextView sCode = (TextView) sellRow.findViewById(R.id.broker_code);
            TextView sName = (TextView) sellRow.findViewById(R.id.broker_name);
            sLevel.setText("");
            sCode.setText("");
            sName.setText("");
        }

            buyContainer.addView(buyRow);
            sellContainer.addView(sellRow);
        }
    }

    private void fillSellBrokers() {
        // Each trade item takes one row. The first item of a level shows the level number with its
        // indicator, later items of that level leave the level blank, and a level with no items
        // gets one row showing "--". Example: levels 1 [A, B], 2 [], 3 [C] fill rows as "1 A", "
        // B", "2 --", "3 C".
        if (sellBrokers != null && sellBrokers.size() > 0) {
            int index = 0;
            outer: for (int i = 0; i < sellBrokers.size(); i++) {
                StockTradeBroker broker = sellBrokers.get(i);
                List<StockTradeBroker.BrokerTradeItem> tradeItems = broker.getTradeItems();
                if (tradeItems != null && tradeItems.size() > 0) {
                    for (int j = 0; j < tradeItems.size(); j++) {
                        // Stops at 40 filled rows even if more items remain; rows after the last
                        // filled index keep their earlier content.
                        if (index == maxBrokers) {
                            break outer;
                        }
                        // Skips writing when the container has no row at this index.
                        if (sellContainer.getChildCount() > index) {
                            if (j == 0) {
                                bindBrokerRow(sellContainer.getChildAt(index), broker.getLevel(), tradeItems.get(j).getBroker(), true, false);
                            } else {
                                bindBrokerRow(sellContainer.getChildAt(index), broker.getLevel(), tradeItems.get(j).getBroker(), false, false);
                            }
                            index++;
                        }
                    }
                } else {
                    if (sellContainer.getChildCount() > index) {
                        bindBrokerRow(sellContainer.getChildAt(index), broker.getLevel(), "--", true, false);
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Same flattening as fillSellBrokers, writing into the buy column with the buy indicator.
     */
    private void fillBuyBrokers() {
        if (buyBrokers != null && buyBrokers.size() > 0) {
            int index = 0;
            outer:for (int i = 0; i < buyBrokers.size(); i++) {
                StockTradeBroker broker = buyBrokers.get(i);
                List<StockTradeBroker.BrokerTradeItem> tradeItems = broker.getTradeItems();
                if (tradeItems != null && tradeItems.size() > 0) {
                    for (int j = 0; j < tradeItems.size(); j++) {
                        if (index == maxBrokers) {
                            break outer;
                        }
                        if (buyContainer.getChildCount() > index) {
                            if (j == 0) {
                                bindBrokerRow(buyContainer.getChildAt(index), broker.getLevel(), tradeItems.get(j).getBroker(), true, true);
                            } else {
                                bindBrokerRow(buyContainer.getChildAt(index), broker.getLevel(), tradeItems.get(j).getBroker(), false, true);
                            }
                            index++;
                        }

                    }
                } else {
                    if (sellContainer.getChildCount() > index) {
                        bindBrokerRow(buyContainer.getChildAt(index), broker.getLevel(), "--", true, true);

                        index++;
                    }
                }
            }
        }
    }

    private void bindBrokerRow(View row, int level, String code, boolean first, boolean red) {
        if (row == null) {
            return;
        }
        // The name is looked up with the code as received, before a null code is shown as "--"; an
        // unknown or empty name also shows "--".
        String name = (String) brokerNames.getBrokerNames().get(code);
        if (TextUtils.isEmpty(name)) {
            name = "--";
        }
        if(code == null){
            code = "--";
        }
        String levelStr = first ? String.valueOf(level) : "";

        TextView levelTextView = (TextView) row.findViewById(R.id.broker_level);
        // Only the first row of a level carries the level number and a coloured indicator: the red
        // flag picks the buy drawable tinted from attr_pankou_bar_blue, otherwise the sell
        // drawable tinted gold. Other rows have background and text cleared, so a reused row loses
        // its old level mark.
        if (first) {
            levelTextView.setText(levelStr);
            if(red) {
                Drawable buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
                buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColorFromTheme(R.attr.attr_pankou_bar_blue, this), PorterDuff.Mode.SRC_ATOP));
                levelTextView.setBackgroundDrawable(buyIndicator);
            }else{
                Drawable sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
                sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColorFromTheme(R.attr.attr_color_gold, this), PorterDuff.Mode.SRC_ATOP));
                levelTextView.setBackgroundDrawable(sellIndicator);
            }
        } else {
            levelTextView.setBackgroundDrawable(null);
            levelTextView.setText("");
        }
        TextView codeTextView = (TextView) row.findViewById(R.id.broker_code);
        codeTextView.setText(code);

        TextView nameTextView = (TextView) row.findViewById(R.id.broker_name);
        nameTextView.setText(name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateBrokerList(final TradeBrokerData data) {
        // Events with neither list are ignored, and so are events for another stock: the quote's
        // symbol must equal nextCursor.
        if (data.buyBrokers == null && data.sellBrokers == null) {
            return;
        }
        if (quote == null || !TextUtils.equals(quote.symbol, data.nextCursor)) {
            return;
        }
        // Removing the sticky copy once accepted stops it from being delivered again to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(data);
        // When hasMore is false only the first level of each list is used, merged by
        // StockTradeBrokerManager, whose returned lists become the stored state; when hasMore is
        // true both lists replace the stored ones as given.
        if (!data.hasMore) {
            if (data.buyBrokers != null && data.buyBrokers.size() > 0) {
                buyBrokers = StockTradeBrokerManager.getInstance().updateBuyBroker(data.buyBrokers.get(0));
            }
            if (data.sellBrokers != null && data.sellBrokers.size() > 0) {
                sellBrokers = StockTradeBrokerManager.getInstance().updateSellBroker(data.sellBrokers.get(0));
            }
        } else {
            buyBrokers = data.buyBrokers;
            sellBrokers = data.sellBrokers;
        }
        // The lists are stored before this check, so an event arriving before initViews is kept
        // even though nothing is drawn yet.
        if (buyContainer == null || sellContainer == null) {
            return;
        }

        if (!data.hasMore) {
            // The merge above has already run, so a skipped redraw drops no stored data. A merged
            // update redraws only the buy side when it carried buy data, otherwise only the sell
            // side.
            if (isTooFrequent()) {// 100ms 内重复到达的数据不刷新
                return;
            }
            if(data.buyBrokers != null && data.buyBrokers.size() >0){
                fillBuyBrokers();
            }
            else if(data.sellBrokers != null && data.sellBrokers.size() >0){
                fillSellBrokers();
            }
        } else {
            // A full update redraws both columns.
            fillBuyBrokers();
            fillSellBrokers();
        }
    }

    @Override protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    private void startQuoting() {
        // Without a quote there is nothing to poll.
        if (quote == null) {
            return;
        }
        buildQuoteRequest();
        // Quote types for which PriceFormatter.usesDefaultInterval is true use the controller's
        // default interval; all others poll every 200 ms.
        if(PriceFormatter.usesDefaultInterval(quote.type)) {
            quoter.start();
        } else {
            quoter.start(200L);
        }
    }

    private void buildQuoteRequest() {
        StockQuoteQuery quoteQuery = new StockQuoteQuery(quote, 1);
        quoter.forwardQuote(quoteQuery);
    }

    private void stopQuoting() {
        quoter.stop();
    }

    @Override public void onResume() {
        super.onResume();
        startQuoting();
    }

    @Override public void onPause() {
        super.onPause();
        // Polling stops whenever the activity leaves the foreground and restarts in onResume.
        stopQuoting();
    }

    /**
     * Unbinding happens whenever bindService succeeded, even if no connection has arrived yet.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (serviceBound) {
            unbindService(connection);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to a ValueBinder wrapping the MessageService, and the service is
            // passed on to the quote controller.
            BrokerDetailActivity.this.messageService = (MessageService) ((ValueBinder) service).getValue();
            bindMessageService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound flag stays set, so onDestroy still unbinds after a disconnect.
            bindMessageService(null);
        }
    };

    public void bindMessageService(MessageService messageService) {
        quoter.bindService(messageService);
    }

    /**
     * 是否连续请求了
     */
    public static boolean isTooFrequent() {
        // Returns true only when the previous accepted call was more than 0 and less than 100 ms
        // ago. A throttled call does not move lastClickTime, so a burst is timed from its first
        // accepted call: accepted at 1000, a call at 1050 returns true, and one at 1120 returns
        // false and becomes the new mark. A gap of 0 ms or a negative gap counts as accepted.
        long current = System.currentTimeMillis();
        long time = current - lastClickTime;
        if (0L < time && time < 100L) {
            return true;
        }
        lastClickTime = current;
        return false;
    }
}
