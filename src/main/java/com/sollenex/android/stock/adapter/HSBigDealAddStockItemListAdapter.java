/*
 * Lists stocks on a search-and-add screen, where each row shows name and symbol plus either an add
 * icon or an added icon, chosen by Stock.isHasExist. Rows appear only in mode 1 or 2. In any other
 * mode getCount returns 0 and the list is empty. Taps on the row, the add icon and the added icon
 * are forwarded to StockActionListener, and a row tap also sends a tracking event carrying the
 * symbol. setMode and setStocks only store values, so the list needs a separate refresh before
 * changes show.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.stock.model.Stock;

import java.util.List;

public class HSBigDealAddStockItemListAdapter extends BaseAdapter {

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs only once per inflated
     * view.
     */
    static class StockRowHolder {
        View container;
        TextView nameView;
        TextView codeView;
        ImageView addIcon;
        ImageView addedIcon;
        ImageView typeIcon;
    }

    /**
     * Receives row selection and add or remove requests for a stock; every call is skipped when no
     * listener is set.
     */
    public interface StockActionListener {
        void onStockSelected(Stock stock);
        void onRemoveStock(Stock stock);
        void onAddStock(Stock stock);
    }

    /**
     * Only values 1 and 2 show data; any other value hides every row.
     */
    private int mode;
    private LayoutInflater inflater;
    private List<Stock> stocks;
    private StockActionListener listener;
    private Context context;

    public void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public void setListener(StockActionListener listener) {
        this.listener = listener;
    }

    public HSBigDealAddStockItemListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mode == 1 || mode == 2
                ? (stocks == null ? 0 : stocks.size())
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position is not range-checked here; it is expected to be below getCount.
        return mode == 1 || mode == 2
                ? (stocks == null ? null : stocks.get(position))
                : null;
    }

    @Override
    public long getItemId(int position) {
        if (mode == 1 || mode == 2) {
            // Returns 0 when the position is at or past the end, the position itself when it is
            // negative, and otherwise the stock's hashCode; every mode other than 1 or 2 returns
            // 0.
            if (stocks == null || stocks.size() <=position) {
                return 0L;
            }

            if(position<0 || position >=stocks.size()) {
                return position ;
            }
            Stock stock = stocks.get(position) ;
            return stock.hashCode() ;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row layout only when no recycled view is available, and stores the
        // looked-up views in the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_hs_big_deal_search_add, parent,
                    false);
            StockRowHolder stockRowHolder = new StockRowHolder();
            stockRowHolder.container = convertView.findViewById(R.id.container);
            stockRowHolder.nameView = (TextView) convertView.findViewById(R.id.stockName);
            stockRowHolder.codeView = (TextView) convertView.findViewById(R.id.stockCode);
            stockRowHolder.addIcon = (ImageView) convertView.findViewById(R.id.add_attention);
            stockRowHolder.addedIcon = (ImageView) convertView.findViewById(R.id.added);
            stockRowHolder.typeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);
            convertView.setTag(stockRowHolder);
        }
        StockRowHolder holder = (StockRowHolder) convertView.getTag();
        // Outside mode 1 or 2 the view is returned without binding, though getCount already gives
        // zero rows in those modes.
        if ( (mode == 1 || mode == 2) ) {
            final Stock stock = (Stock) getItem(position);
            bindStock(stock, holder);
        }
        return convertView;
    }

    private void bindStock(final Stock stock, StockRowHolder stockRowholder) {
        // The type icon is hidden on every row.
        stockRowholder.typeIcon.setVisibility(View.GONE);

        stockRowholder.nameView.setText(stock.getName());
        stockRowholder.codeView.setText(stock.getSymbol());

        // Listeners are reassigned on each bind, so a recycled row acts on the stock it now shows.
        stockRowholder.container.setOnClickListener(v -> onRowClick(stock, v));
        // Exactly one of the two icons is visible. The hidden one is GONE, so its older listener
        // cannot be tapped.
        if (stock.isHasExist()) {
            stockRowholder.addedIcon.setVisibility(View.VISIBLE);
            stockRowholder.addedIcon.setOnClickListener(v -> this.onRemoveClick(stock, v));
            stockRowholder.addIcon.setVisibility(View.GONE);
        } else {
            stockRowholder.addIcon.setVisibility(View.VISIBLE);
            stockRowholder.addIcon.setOnClickListener(v -> this.onAddClick(stock, v));
            stockRowholder.addedIcon.setVisibility(View.GONE);
        }
    }

    private void onRowClick(Stock stock, View v) {
        // The tracking event below is sent even when no listener is set.
        if (listener != null)
            listener.onStockSelected(stock);

        TrackEvent trackEvent = new TrackEvent(2808, 1);
        trackEvent.addProperty("symbol", stock.getSymbol());
        EventTracker.track(trackEvent);
    }

    private void onRemoveClick(Stock stock, View v) {
        if (listener != null)
            listener.onRemoveStock(stock);
    }

    private void onAddClick(Stock stock, View v) {
        if (listener != null)
            listener.onAddStock(stock);
    }

}
