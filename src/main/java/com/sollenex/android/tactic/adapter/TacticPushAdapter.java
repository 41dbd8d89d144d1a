/*
 * Binds push stocks to rows showing name, symbol, trigger price and description, with the comment
 * count highlighted when there are comments. Tapping a row opens the stock's detail screen and
 * records an analytics event whose type depends on showOrderAction. When that flag is on, an order
 * button opens trading for the symbol. Callers set both fields before binding: showOrderAction is
 * read at bind time and again on click, and productId is read on click.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.tactic.model.PushStock;
import com.sollenex.android.trade.TradeAccountManager;

public class TacticPushAdapter extends BaseGroupAdapter<PushStock> {

    /**
     * Defaults to true; MyTacticListAdapter turns it off for its nested rows.
     */
    private boolean showOrderAction = true;

    /**
     * Stays zero unless setProductId is called; it is sent as a string with every tracked event.
     */
    private long productId;

    private LayoutInflater inflater;

    public TacticPushAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view goes through createView, which stores the holder as the tag that the
        // next lines read back.
        if (convertView == null) {
            convertView = createView(parent);
        }

        final PushStock item = (PushStock) getItem(position);
        final PushStockViewHolder holder = (PushStockViewHolder)convertView.getTag();
        holder.bind(item);

        return convertView;
    }

    private View createView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.tactic_push_item, parent, false);
        v.setTag(new PushStockViewHolder().findViews(v));
        return v;
    }

    public void setShowOrderAction(boolean showOrderAction) {
        this.showOrderAction = showOrderAction;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    class PushStockViewHolder {

        View container;

        TextView stockName;

        TextView stockSymbol;

        TextView triggerPrice;

        TextView description;

        TextView orderButton;

        public PushStockViewHolder findViews(View v) {
            container = v.findViewById(R.id.push_container);
            stockName = (TextView) v.findViewById(R.id.push_stock_name);
            stockSymbol = (TextView) v.findViewById(R.id.push_stock_symbol);
            triggerPrice = (TextView) v.findViewById(R.id.push_stock_trigger_price);
            description = (TextView) v.findViewById(R.id.push_stock_description);
            orderButton = (TextView) v.findViewById(R.id.push_stock_order);

            return this;
        }

        public void bind(final PushStock stock) {
            stockName.setText(stock.getName());
            stockSymbol.setText(stock.getSymbol());
            // Formats with two decimals in the default locale, so 12.5 shows as 12.50 under a
            // locale that uses a dot.
            triggerPrice.setText(String.format("%.2f", stock.getTriggerPrice()));

            CharSequence desc = stock.getDescription();
            // With at least one comment, the description becomes styled text that combines a count
            // label with the original description in the fixed hex color; otherwise the plain
            // description is shown.
            if (stock.getCommentCount() > 0) {
                desc = NumberFormatter.colorizedTextReversed(stock.getCommentCount() + "条评论", stock.getDescription(), "#ffb574");
            }

            description.setText(desc);
            // A positive status id makes the description open that status. Otherwise the listener
            // is cleared and the view made non-clickable, so a recycled row does not keep a
            // previous stock's link.
            if (stock.getStatusId() > 0) {
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                        intent.putExtra("status_id", stock.getStatusId());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                description.setOnClickListener(null);
                description.setClickable(false);
            }

            description.setText(desc);

            // The throttled listener is replaced on every bind, so it always captures the current
            // stock.
            container.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    StockDetailActivity.launch(getContext(), new Stock(stock.getName(), stock.getSymbol()));
                    TrackEvent event;
                    // showOrderAction picks which of two event ids is logged; both events carry
                    // the product id and the symbol.
                    if (showOrderAction) {
                        event = new TrackEvent(2304, 4);
                    } else {
                        event = new TrackEvent(2305, 1);
                    }
                    event.put("product_id", String.valueOf(productId));
                    event.put("stock_symbol", stock.getSymbol());
                    EventTracker.track(event);
                }
            });

            // The button is hidden when order actions are off, as in the rows that
            // MyTacticListAdapter nests.
            if (showOrderAction) {
                orderButton.setVisibility(View.VISIBLE);
                orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trading opens first, then a separate event is tracked with the same
                        // product and symbol fields as a row tap.
                        TradeAccountManager.openTrade(getContext(), stock.getSymbol(), false);
                        TrackEvent event = new TrackEvent(2304, 1);
                        event.put("product_id", String.valueOf(productId));
                        event.put("stock_symbol", stock.getSymbol());
                        EventTracker.track(event);
                    }
                });
            } else {
                orderButton.setVisibility(View.GONE);
            }
        }
    }

}
