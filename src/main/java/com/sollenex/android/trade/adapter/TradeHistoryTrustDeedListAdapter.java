/*
 * Fills each row of an open-order list from a TrustDeed and connects its cancel button to a
 * listener set from outside. The base class inflates the row layout named in the constructor, and
 * getView writes the stock name, code, price, amount and order number into it. The listener is
 * read when the button is clicked, not when the row is drawn, so a listener set after the rows
 * exist still takes effect.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The open orders of a broker account: stock, price, amount and order number, with a button that
 * asks the listener to cancel the order.
 */
public class TradeHistoryTrustDeedListAdapter extends BaseGroupAdapter<TrustDeed> {

    private OnCancelOrderListener cancelOrderListener;

    public TradeHistoryTrustDeedListAdapter(Context context) {
        super(context, R.layout.trade_list_item_trust_deed);
    }

    /**
     * Passes the base class a fresh copy of the caller's list, so later changes to that list are
     * not the adapter's. A null list throws here, because the ArrayList copy constructor rejects
     * null.
     */
    public void setItems(List<TrustDeed> items) {
        super.setItems(new ArrayList<>(items));
    }

    public void replaceItems(List<TrustDeed> items) {
        super.replaceItems(new ArrayList<>(items));
    }

    public void setCancelOrderListener(OnCancelOrderListener listener) {
        this.cancelOrderListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // The row's fields come from this deed. The order-number column shows the xoid when the
        // order number is null or empty.
        final TrustDeed trustDeed = (TrustDeed) getItem(position);
        ((TextView) convertView.findViewById(R.id.stock_name)).setText(trustDeed.getSname());
        ((TextView) convertView.findViewById(R.id.stock_code)).setText(trustDeed.getScode());
        ((TextView) convertView.findViewById(R.id.order_price)).setText(trustDeed.getPrice());
        ((TextView) convertView.findViewById(R.id.order_amount)).setText(trustDeed.getAmount());
        ((TextView) convertView.findViewById(R.id.order_no)).setText(TextUtils.isEmpty(trustDeed.getOrderNo())
                ? trustDeed.getXoid() : trustDeed.getOrderNo());
        // A new click listener is set each time the row is drawn. A recycled view therefore
        // cancels the deed now at this position, not the one it showed before.
        convertView.findViewById(R.id.order_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelOrderListener != null) {
                    cancelOrderListener.onCancelOrder(trustDeed);
                }
            }
        });
        return convertView;
    }

    public interface OnCancelOrderListener {
        void onCancelOrder(TrustDeed trustDeed);
    }
}
