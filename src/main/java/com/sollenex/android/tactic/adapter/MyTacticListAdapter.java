/*
 * Binds a list of tactic pushes to rows. Each row shows the product name, a formatted push time,
 * one nested row per stock and an optional button leading to the full stock list. Rows are
 * recycled through a view holder stored as the view's tag: getView inflates only when no
 * convertView is given, then binds every time. Stock rows come from a TacticPushAdapter with order
 * actions turned off. Tapping the header opens the product's detail screen.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.fragment.TacticPushFragment;
import com.sollenex.android.tactic.model.TacticPush;

import java.util.Locale;

/**
 * Items come from BaseGroupAdapter and are read by position in getView.
 */
public class MyTacticListAdapter extends BaseGroupAdapter<TacticPush> {

    private LayoutInflater inflater;

    public MyTacticListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder, so only a fresh inflation needs findViews.
        if (convertView == null) {
            convertView = createView(parent);
        }

        final TacticPush item = (TacticPush) getItem(position);
        final MyTacticViewHolder holder = (MyTacticViewHolder)convertView.getTag();
        holder.bind(item);

        return convertView;
    }

    private View createView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.tactic_my_push_list_item, parent, false);
        // The holder is attached as the tag here, which getView relies on when it casts getTag.
        v.setTag(new MyTacticViewHolder().findViews(v));
        return v;
    }

    class MyTacticViewHolder {

        View headerContainer;

        TextView productName;

        TextView updateTime;

        LinearLayout pushContainer;

        TextView moreButton;

        public MyTacticListAdapter.MyTacticViewHolder findViews(View v) {
            headerContainer = v.findViewById(R.id.push_header_container);
            productName = (TextView) v.findViewById(R.id.push_product_name);
            updateTime = (TextView) v.findViewById(R.id.push_update_time);
            pushContainer = (LinearLayout) v.findViewById(R.id.push_item);
            moreButton = (TextView) v.findViewById(R.id.push_more);

            return this;
        }

        /**
         * Each branch resets the views it sets elsewhere (visibility, child rows and listeners),
         * because a recycled row may still hold state from a previous push.
         */
        public void bind(final TacticPush push) {
            productName.setText(push.getProduct().getName());
            updateTime.setText(DateUtil.format(push.getTime(), "yyyy-MM-dd HH:mm"));

            // A push with a null or empty stock list gets no more button, stock rows or header
            // click.
            if (push.getStocks() == null || push.getStocks().size() == 0) {
                moreButton.setVisibility(View.GONE);
                pushContainer.removeAllViews();
                headerContainer.setOnClickListener(null);
                return;
            }

            // The button depends on getStockCount, not on the size of the stock list. For example,
            // a count of 5 shows the button with 5 in its label, while rows are still built for
            // every stock in the list.
            if (push.getStockCount() > 3) {
                String moreBtn = String.format(Locale.CHINA, "查看全部%d只股票", push.getStockCount());
                moreButton.setText(moreBtn);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        // The push id reaches TacticPushFragment through the args bundle, and
                        // SingleFragmentActivity hosts that fragment.
                        args.putLong("extra_push_id", push.getId());
                        getContext().startActivity(SingleFragmentActivity.createIntent(getContext(), TacticPushFragment.class, args));
                    }
                });
            } else {
                moreButton.setVisibility(View.GONE);
            }

            // Old stock rows are removed first, so a recycled row does not keep rows from its
            // previous push.
            pushContainer.removeAllViews();
            // Each pass asks a nested adapter for the row at index i with no view to reuse. Each
            // stock therefore gets its own freshly inflated view, added to the container in list
            // order.
            for (int i = 0; i < push.getStocks().size(); ++i) {
                TacticPushAdapter adapter = new TacticPushAdapter(getContext());
                adapter.setShowOrderAction(false);
                adapter.setItems(push.getStocks());
                pushContainer.addView(adapter.getView(i, null, pushContainer));
            }

            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TacticDetailActivity.class);
                    // The detail screen receives the product id, not the push id.
                    intent.putExtra("tactic_id", push.getProduct().getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
