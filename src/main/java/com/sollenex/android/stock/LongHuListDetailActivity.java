/*
 * Shows one stock's detail screen with a title bar that can step through a list of stocks.
 * onCreate reads the current stock and an optional stock list from the launch intent. It removes
 * repeated symbols from the list through buildStockList, converts the list to quotes and stores
 * the starting position in index. A detail fragment is created for the launched quote. The arrow
 * buttons then move index, which refreshQuote wraps and uses to update the title views and to hand
 * the new quote to that same fragment.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fund.longhu.LongHuListDetailFragment;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;

import java.util.ArrayList;
import java.util.List;

public class LongHuListDetailActivity extends BaseActivity implements TouchListener, DragListener {

    private LongHuListDetailFragment fragment;
    private StockQuote quote;
    private TextView nameView;
    private TextView symbolView;
    private int index;
    private ArrayList<StockQuote> quotes;
    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private View actionBar;

    /**
     * Only the single stock is passed, so a screen opened this way has no list extra and its
     * arrows stay hidden.
     */
    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, LongHuListDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_long_hu_list_detail);
        enableSwipeBackFromEdge();

        // The launched stock is always the starting quote, even when a list is also supplied.
        quote = new StockQuote((Stock) getIntent().getParcelableExtra("extra_stock"));
        List<Stock> extraStocks = getIntent().getParcelableArrayListExtra("extra_stock_list");
        // A missing or empty list falls back to a one-item list holding the launched quote.
        boolean noStocks = extraStocks == null | (extraStocks != null && extraStocks.size() == 0);
        if (noStocks) {
            quotes = new ArrayList<>();
            quotes.add(quote);
        } else {
            ArrayList<Stock> stocks = buildStockList(extraStocks);
            quotes = PriceFormatter.toStockQuotes(stocks);
            // After removing repeats each symbol appears once, so at most one position matches; if
            // none matches, index keeps its default of 0.
            for (int i = 0; i < quotes.size(); i++) {
                if (TextUtils.equals(quotes.get(i).getSymbol(), quote.symbol)) {
                    index = i;
                }
            }
        }

        try {
            // On a destroyed activity this returns from onCreate entirely, so the action bar
            // listeners and titles are never set.
            if (isDestroyed()) {
                return;
            }
            fragment = LongHuListDetailFragment.getInstance(quote);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.long_hu_list_detail_fragment, fragment, fragment.getClass().getName());
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost that it may be lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        actionBar = findViewById(R.id.long_hu_list_detail_action_bar);
        actionBar.findViewById(R.id.long_hu_list_detail_action_back).setOnClickListener(this::onBackClick);
        actionBar.findViewById(R.id.long_hu_list_detail_jump_to_detail).setOnClickListener(this::onJumpToDetailClick);

        View arrowLeft = actionBar.findViewById(R.id.long_hu_list_detail_arrow_left);
        View arrowRight = actionBar.findViewById(R.id.long_hu_list_detail_arrow_right);

        // Arrows are shown and wired only when there is more than one quote to step through.
        if (quotes.size() > 1) {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);

            arrowLeft.setOnClickListener(arrowClickListener);
            arrowRight.setOnClickListener(arrowClickListener);
        } else {
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }

        nameView = (TextView) actionBar.findViewById(R.id.long_hu_list_detail_action_bar_stock_name);
        nameView.setText(quote.name + "-龙虎榜");
        symbolView = (TextView) actionBar.findViewById(R.id.long_hu_list_detail_action_bar_subtitle);
        symbolView.setText(quote.symbol);
    }


    /**
     * Touch and drag events from the two listener interfaces are accepted and ignored.
     */
    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onDragEnd(float x, float y) {

    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void onDragStart(float x, float y) {

    }

    private void onBackClick(View v) {
        this.finish();
    }

    /**
     * Opens the full stock detail for the quote currently shown, carrying only its name and
     * symbol, then records an analytics event tagged with that symbol.
     */
    private void onJumpToDetailClick(View v) {
        StockDetailActivity.start(this, new Stock(quote.getName(), quote.getSymbol()));

        TrackEvent event = new TrackEvent(2805, 70);
        event.addProperty("symbol", quote.symbol);
        EventTracker.track(event);
    }

    /**
     * Removes repeated symbols, keeping each first occurrence together with its name. Builds one
     * Stock per remaining symbol, then assigns names by position. Appends to the symbols and names
     * fields, which start empty and are filled only here.
     */
    public ArrayList<Stock> buildStockList(List<Stock> extraStocks) {
        ArrayList<Stock> stocks = new ArrayList<>();

        // Copying into parallel lists keeps a symbol and its name at the same index, so both can
        // be removed together.
        for (int i = 0; i < extraStocks.size(); i++) {
            symbols.add(extraStocks.get(i).getSymbol());
            names.add(extraStocks.get(i).getName());
        }


        // Example: symbols A, B, A, A. With i at 0, j at 2 removes that A; j steps back so
        // position 2, where the last A has moved, is checked again and removed too, leaving A, B.
        // A null symbol at position i throws NullPointerException at equals.
        for (int i = 0; i < symbols.size() - 1; i++) {
            for (int j = i + 1; j < symbols.size(); j++) {
                if (symbols.get(i).equals(symbols.get(j))) {
                    symbols.remove(j);
                    names.remove(j);
                    // re-check the element shifted into position j
                    j--;
                }

            }
        }

        for (int i = 0; i < symbols.size(); i++) {
            Stock stock = new Stock();
            stock.setSymbol(symbols.get(i));
            stocks.add(stock);
        }


        // Names line up with stocks by position, since both lists were pruned at the same indexes.
        for (int i = 0; i < names.size(); i++) {
            stocks.get(i).setName(names.get(i));
        }
        return stocks;
    }

    /**
     * The left arrow steps back and any other view steps forward; refreshQuote then brings index
     * back into range.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.long_hu_list_detail_arrow_left) {
                index--;
            } else  {
                index++;
            }

            refreshQuote();
        }
    };

    private void refreshQuote() {
        // Wraps both ways: with three quotes, stepping right from 2 gives 3, which resets to 0,
        // and stepping left from 0 gives -1, which becomes 2.
        if (index >= quotes.size()) {
            index = 0;
        }
        if (index < 0) {
            index = quotes.size() - 1;
        }
        quote = quotes.get(index);
        nameView.setText(quote.name + "-龙虎榜");
        symbolView.setText(quote.symbol);
        // The fragment from onCreate is reused and given the new quote rather than replaced.
        fragment.refresh(quote);

    }


    @Override
    public void onPressEnd() {

    }

    @Override
    protected void applyTheme() {
        // Night mode picks the night style; otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
