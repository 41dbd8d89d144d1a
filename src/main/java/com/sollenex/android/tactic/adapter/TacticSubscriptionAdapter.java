/*
 * Lists the user's orders with their product's name and gain in the product row layout. A tap
 * starts the detail screen for result with request code 1 from the activity, which gets RESULT_OK
 * back because the detail screen sets it on resume.
 */
package com.sollenex.android.tactic.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.model.TacticOrder;

import java.util.List;

/**
 * The user's subscriptions; a tap opens the product, and coming back (request 1) reloads the
 * list.
 */
public class TacticSubscriptionAdapter extends RecyclerAdapter {

    private final List<TacticOrder> orders;
    private final Activity activity;

    public TacticSubscriptionAdapter(List<TacticOrder> orders, Activity activity) {
        super(activity);
        this.orders = orders;
        // A separate Activity reference is needed because startActivityForResult exists on
        // Activity, and the result comes back to it.
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.tactic_product_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TacticOrder order = orders.get(position);
        // An order without a product shows blank texts and takes no taps; clearing each field
        // matters because a recycled row would otherwise keep the text and the listener of an
        // earlier order.
        if (order.getProduct() == null) {
            ((TextView) holder.itemView.findViewById(R.id.tactic_name)).setText("");
            ((TextView) holder.itemView.findViewById(R.id.tactic_gain)).setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.tactic_name)).setText(order.getProduct().getName());
        ((TextView) holder.itemView.findViewById(R.id.tactic_gain)).setText(
                String.format("%.2f%%", order.getProduct().getTotalGain()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TacticDetailActivity.class);
                // The product is read again at tap time, and the null check above makes this
                // non-null for the bound order.
                intent.putExtra("tactic_id", order.getProduct().getId());
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
