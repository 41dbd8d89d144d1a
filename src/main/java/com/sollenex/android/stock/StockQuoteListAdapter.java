/*
 * Renders a list of stock quotes in a RecyclerView, one row per quote, showing name, symbol,
 * price, signed percent change and a market tag, with price and percent coloured by the direction
 * of change. The framework callbacks pass straight to the public createItemViewHolder and
 * bindItemViewHolder, so other code can build and fill rows the same way. The quote list is kept
 * by reference, and a null list counts as empty. Each bound row's click handler reads the
 * adapter's listener field only when tapped, so setOnItemClickListener may be called before or
 * after rows are bound.
 */
package com.sollenex.android.stock;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class StockQuoteListAdapter extends RecyclerView.Adapter {

    private List<StockQuote> quotes;

    public StockQuoteListAdapter(List<StockQuote> quotes) {
        this.quotes = quotes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The cast holds because the adapter has a single view type and every holder comes from
        // createItemViewHolder.
        bindItemViewHolder((StockQuoteViewHolder)holder, i);
    }

    @NonNull
    public StockQuoteViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.us_ext_rank_list_item, viewGroup, false);
        return new StockQuoteViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull StockQuoteViewHolder vh, int position) {
        // A null list or a position past the end skips binding, and the holder keeps whatever it
        // showed before.
        if (quotes != null && quotes.size() > position) {
            vh.bind(quotes.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        if (quotes == null) {
            return 0;
        }
        return quotes.size();
    }


    class StockQuoteViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        ImageView typeIcon;
        TextView priceView;
        TextView percentView;

        public StockQuoteViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.stock_name);
            typeIcon = (ImageView)itemView.findViewById(R.id.stock_type);
            codeView = (TextView)itemView.findViewById(R.id.stock_code);
            priceView = (TextView)itemView.findViewById(R.id.stock_price);
            percentView = (TextView)itemView.findViewById(R.id.stock_percent);
        }

        public void bind(final StockQuote quote, final int position) {
            // A fresh handler is set on every bind, replacing the one left by the row's previous
            // quote, and it captures this quote and position.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(quote, position);
                    }
                }
            });
            nameView.setText(quote.getName());
            codeView.setText(quote.getSymbol());
            // A non-zero tick size goes through the formatter; a tick size of zero falls back to
            // the plain String.valueOf text of the price.
            priceView.setText(quote.getTickSize() != 0 ? PriceFormatter.formatWithTickSize(quote.getTickSize(), quote.getPpCurrent()) : String.valueOf(quote.getPpCurrent()));
            // Only strictly positive values get a "+", since negatives already carry their minus
            // from the format: 1.234 shows "+1.23%", -0.5 shows "-0.50%", and 0 shows "0.00%".
            percentView.setText(((quote.getPpPercent() > 0) ? "+" : "") + String.format("%.2f", quote.getPpPercent()) + "%");
            if (PriceFormatter.isHKType(quote.getType())) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.tag_hk);
            } else if (PriceFormatter.isUSType(quote.getType())) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.tag_us);
            } else {
                typeIcon.setVisibility(View.GONE);
            }
            // The colour follows the sign of the percent change, not the price: up colour above
            // zero, down colour below zero, flat colour at exactly zero.
            float percent = quote.getPpPercent();
            if (percent > 0.0f) {
                priceView.setTextColor(StockColorScheme.getInstance().getUpColor());
                percentView.setTextColor(StockColorScheme.getInstance().getUpColor());
            } else if (percent < 0.0f) {
                priceView.setTextColor(StockColorScheme.getInstance().getDownColor());
                percentView.setTextColor(StockColorScheme.getInstance().getDownColor());
            } else {
                priceView.setTextColor(StockColorScheme.getInstance().getFlatColor());
                percentView.setTextColor(StockColorScheme.getInstance().getFlatColor());
            }
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(StockQuote item, int position);
    }
}
