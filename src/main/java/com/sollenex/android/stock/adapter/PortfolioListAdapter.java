/*
 * Keeps two lists, sourceStocks in the group's order and stocks in display order, plus a quote map
 * keyed by symbol that both row binding and sorting read. setStocks resets both lists and clears
 * the failed flag; setQuotes and updateQuotecs fill and patch the quote map; toggling a sort
 * rebuilds stocks from sourceStocks, redraws and tells the interaction listener. Many public
 * methods are second names that only forward to another member, so either name gives the same
 * result.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuoteV4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The watch-list rows: name and code, latest price, and one value column. The value column shows
 * by showValueType 0 the percentage, 1 the change, 2 the market capital, 3 the year percentage.
 * sortByCurrent and sortByChange are 0 for the group's own order, above 0 for ascending and below
 * 0 for descending; only one of the two sorts at a time.
 */
public class PortfolioListAdapter extends BaseAdapter {

    /** A toggled sort; each screen takes it under its own name. */
    public interface OnInteractionListener {
        /**
         * Both callbacks default to doing nothing, so a listener can implement just one; a sort
         * toggle calls onSortChanged and then onInteraction.
         */
        default void onSortChanged(PortfolioListAdapter adapter) {
        }

        default void onInteraction(PortfolioListAdapter adapter) {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PortfolioStock portfolioStock, int position);

        void onItemLongClick(PortfolioStock portfolioStock, int position);
    }

    /**
     * setOnStockActionListener wraps this into an OnItemClickListener, so setting either kind of
     * listener replaces the other.
     */
    public interface OnStockActionListener {
        void onStockClick(PortfolioStock portfolioStock, int position);

        void onStockLongClick(PortfolioStock portfolioStock, int position);
    }

    private Context context;
    private int category = 1;
    private Portfolio portfolio;
    /** The stocks in the group's own order. */
    private List<PortfolioStock> sourceStocks = new ArrayList<>();
    /** The stocks as shown. */
    private List<PortfolioStock> stocks = new ArrayList<>();
    /**
     * A ConcurrentHashMap rejects null keys and values, which is why setQuotes skips quotes that
     * are null or have no symbol before putting them.
     */
    private Map<String, StockQuoteV4> quotes = new ConcurrentHashMap<>();
    /**
     * Both sort states start at 0, so the group's own order is shown until a toggle.
     */
    private int sortByCurrent;
    private int sortByChange;
    private int showValueType;
    /**
     * Set to true by markLoadFailed and clearItems, and reset to false by setStocks.
     */
    private boolean loadFailed;
    private OnInteractionListener onInteractionListener;
    private OnItemClickListener onItemClickListener;

    public PortfolioListAdapter(Context context) {
        this.context = context;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.onInteractionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnStockActionListener(final OnStockActionListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(PortfolioStock portfolioStock, int position) {
                listener.onStockClick(portfolioStock, position);
            }

            @Override
            public void onItemLongClick(PortfolioStock portfolioStock, int position) {
                listener.onStockLongClick(portfolioStock, position);
            }
        });
    }

    /**
     * Rebinds every row, so getView fetches the change colours again from the colour scheme.
     */
    public void refreshColors() {
        notifyDataSetChanged();
    }

    public void markLoadFailed() {
        loadFailed = true;
    }

    public void clearItems() {
        // New lists are assigned instead of calling clear(), so a list handed in earlier through
        // setStocks is not emptied.
        sourceStocks = new ArrayList<>();
        stocks = new ArrayList<>();
        markLoadFailed();
    }

    public List<PortfolioStock> getStocks() {
        return stocks;
    }

    public List<PortfolioStock> getPortfolioStocks() {
        return getStocks();
    }

    public List<PortfolioStock> getSourceStocks() {
        return sourceStocks;
    }

    public List<PortfolioStock> getDisplayedStocks() {
        return getSourceStocks();
    }

    public void setStocks(List<PortfolioStock> stocks) {
        loadFailed = false;
        // sourceStocks keeps the caller's own list while stocks is a copy; an active sort is not
        // reapplied until sortStocks runs, and the view is not notified here.
        sourceStocks = stocks == null ? new ArrayList<>() : stocks;
        this.stocks = new ArrayList<>(sourceStocks);
    }

    public void setPortfolioStocks(List<PortfolioStock> stocks) {
        setStocks(stocks);
    }

    public Map<String, StockQuoteV4> getQuotes() {
        return quotes;
    }

    public Map<String, StockQuoteV4> getStockQuotes() {
        return getQuotes();
    }

    public void setQuotes(Map<String, StockQuoteV4> map) {
        if (map == null) {
            return;
        }
        // Merges rather than replaces: symbols absent from map keep their old quote, and entries
        // are keyed by each quote's own symbol, not by the map key.
        for (StockQuoteV4 quote : map.values()) {
            if (quote != null && quote.getSymbol() != null) {
                quotes.put(quote.getSymbol(), quote);
            }
        }
    }

    public void setStockQuotes(Map<String, StockQuoteV4> map) {
        setQuotes(map);
    }

    /**
     * Pushed quotes update only symbols that already have a quote.
     */
    public void updateQuotecs(List<Quotec> data) {
        if (data == null) {
            return;
        }
        for (Quotec quotec : data) {
            StockQuoteV4 quote = quotec.symbol == null ? null : quotes.get(quotec.symbol);
            if (quote == null) {
                continue;
            }
            // Each field is patched only when present, so a partial push leaves the other fields
            // as they were; the view is not notified here.
            if (quotec.current != null) {
                quote.setCurrent(quotec.current);
            }
            if (quotec.change != null) {
                quote.setChange(quotec.change);
            }
            if (quotec.percent != null) {
                quote.setPercentage(quotec.percent);
            }
            if (quotec.marketCapital != null) {
                quote.setMarketCapital(quotec.marketCapital);
            }
        }
    }

    public void updateQuotes(List<Quotec> data) {
        updateQuotecs(data);
    }

    public int getSortByCurrent() {
        return sortByCurrent;
    }

    public int getCurrentSortState() {
        return getSortByCurrent();
    }

    public void setSortByCurrent(int sortByCurrent) {
        this.sortByCurrent = sortByCurrent;
    }

    public void setCurrentSortState(int sortByCurrent) {
        setSortByCurrent(sortByCurrent);
    }

    public int getSortByChange() {
        return sortByChange;
    }

    public int getChangeSortState() {
        return getSortByChange();
    }

    public void setSortByChange(int sortByChange) {
        this.sortByChange = sortByChange;
    }

    public void setChangeSortState(int sortByChange) {
        setSortByChange(sortByChange);
    }

    public int getShowValueType() {
        return showValueType;
    }

    public int getValueSortType() {
        return getShowValueType();
    }

    public void setShowValueType(int showValueType) {
        this.showValueType = showValueType;
    }

    public void setValueSortType(int showValueType) {
        setShowValueType(showValueType);
    }

    /** Descending, then ascending, then the group's own order. */
    public void toggleSortByCurrent() {
        sortByCurrent = nextSort(sortByCurrent);
        // Clearing the other sort keeps only one sort active.
        sortByChange = 0;
        onSortToggled();
    }

    public void toggleCurrentSort() {
        toggleSortByCurrent();
    }

    public void toggleSortByChange() {
        sortByChange = nextSort(sortByChange);
        sortByCurrent = 0;
        onSortToggled();
    }

    public void toggleChangeSort() {
        toggleSortByChange();
    }

    private static int nextSort(int sort) {
        // Cycles 0 to -1 to 1 and back to 0, that is descending, ascending, off; any other
        // positive value goes to 0 and any other negative value to 1.
        return sort == 0 ? -1 : (sort < 0 ? 1 : 0);
    }

    private void onSortToggled() {
        // Sort first, then redraw, then the listeners, so the listeners see the new stocks list
        // and sort state.
        sortStocks();
        notifyDataSetChanged();
        if (onInteractionListener != null) {
            onInteractionListener.onSortChanged(this);
            onInteractionListener.onInteraction(this);
        }
    }

    public void sortStocks() {
        // The price sort wins when it is nonzero; with sortByCurrent 0 and sortByChange -1 the
        // order is -1, descending by the value column.
        final int order = sortByCurrent != 0 ? sortByCurrent : sortByChange;
        // Unsorted, the rows are the group's own list, so a move to the top or a removal on them stays.
        stocks = order == 0 ? sourceStocks : new ArrayList<>(sourceStocks);
        if (order == 0) {
            return;
        }
        // Captured once, so the comparator does not read the field on every compare.
        final boolean byCurrent = sortByCurrent != 0;
        Collections.sort(stocks, (a, b) -> {
            StockQuoteV4 qa = quotes.get(a.getSymbol());
            StockQuoteV4 qb = quotes.get(b.getSymbol());
            // Stocks without a quote go last in either order.
            if (qa == null || qb == null) {
                // With qa null and qb present it returns 1, so a goes after b; two quote-less
                // stocks compare as 0 and, because Collections.sort is stable, keep their source
                // order.
                return qa == qb ? 0 : (qa == null ? 1 : -1);
            }
            double va = byCurrent ? qa.getCurrent() : sortValue(qa);
            double vb = byCurrent ? qb.getCurrent() : sortValue(qb);
            // Descending swaps only the operands of the compare, so it reverses the quoted rows
            // and leaves the quote-less ones last.
            return order > 0 ? Double.compare(va, vb) : Double.compare(vb, va);
        });
    }

    public void applySort() {
        sortStocks();
    }

    /**
     * The change sort follows the shown value column, so showValueType 2 sorts by market capital;
     * any type other than 1, 2 or 3 falls back to the percentage.
     */
    private double sortValue(StockQuoteV4 quote) {
        switch (showValueType) {
            case 1:
                return quote.getChange();
            case 2:
                return quote.getMarketCapital();
            case 3:
                return quote.getYearChange();
            default:
                return quote.getPercentage();
        }
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with the rows after a sort.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every text and colour is set below in both branches to keep
        // old values out.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.portfolio_list_item, parent, false);
        }
        final PortfolioStock stock = stocks.get(position);
        StockQuoteV4 quote = quotes.get(stock.getSymbol());
        TextView name = (TextView) convertView.findViewById(R.id.stock_name);
        TextView code = (TextView) convertView.findViewById(R.id.stock_code);
        TextView current = (TextView) convertView.findViewById(R.id.stock_current);
        TextView value = (TextView) convertView.findViewById(R.id.stock_value);
        // The quote's name is used when there is one; otherwise the name stored on the stock is
        // shown.
        name.setText(quote != null && quote.getName() != null ? quote.getName() : stock.getStockName());
        code.setText(stock.getSymbol());
        // No quote yet: both columns show placeholders in the flat colour.
        if (quote == null) {
            current.setText("--");
            value.setText("--");
            value.setTextColor(StockColorScheme.getInstance().getFlatColor());
        } else {
            current.setText(String.format(Locale.US, "%.2f", quote.getCurrent()));
            // The colour comes from the percentage, or from the year change for type 3, even when
            // the column shows the change or market capital; with type 1, change +0.30 and
            // percentage -0.5, the value is coloured by -0.5.
            double change = showValueType == 3 ? quote.getYearChange() : quote.getPercentage();
            if (showValueType == 1) {
                // %+.2f always prints a sign, so 0.3 shows as +0.30.
                value.setText(String.format(Locale.US, "%+.2f", quote.getChange()));
            } else if (showValueType == 2) {
                value.setText(NumberFormatter.formatWanYi(quote.getMarketCapital()));
            } else {
                value.setText(NumberFormatter.formatSignedPercent(change, 2));
            }
            value.setTextColor(StockColorScheme.getInstance().getChangeColor(change));
        }
        // Handlers are set on each bind, so a recycled view's handlers capture this row's stock
        // and position; the listener field is read at click time, so a listener set later still
        // applies.
        convertView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(stock, position);
            }
        });
        convertView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(stock, position);
            }
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        });
        return convertView;
    }
}
