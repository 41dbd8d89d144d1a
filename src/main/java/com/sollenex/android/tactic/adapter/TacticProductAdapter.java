/*
 * Binds each store product to a row showing its name and gain. A tap on the row starts the detail
 * activity with the product id under "tactic_id", the key that activity reads.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.model.TacticProduct;

import java.util.List;

/**
 * The products of the strategy store: name and total gain; a tap opens the product.
 */
public class TacticProductAdapter extends RecyclerAdapter {

    /**
     * Kept as the list object the caller passed, so the caller must notify the adapter after
     * changing it.
     */
    private final List<TacticProduct> products;

    public TacticProductAdapter(List<TacticProduct> products, Context context) {
        super(context);
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough, and the
        // row's views are looked up on each bind.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.tactic_product_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TacticProduct product = products.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tactic_name)).setText(product.getName());
        ((TextView) holder.itemView.findViewById(R.id.tactic_gain)).setText(String.format("%.2f%%", product.getTotalGain()));
        // The listener is set again on every bind, so a recycled row opens the product now bound
        // to it and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TacticDetailActivity.class);
                intent.putExtra("tactic_id", product.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
