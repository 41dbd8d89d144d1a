/*
 * Renders tactic product search results in BaseGroupAdapter rows, showing the product name with
 * optional keyword highlighting. The description field is always hidden. A tap starts
 * TacticDetailActivity with the product id under "tactic_id". The shared layout defaults to
 * cmy_search_item.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.model.TacticProduct;

/**
 * @see TopicSearchAdapter
 */
public class TacticSearchAdapter extends BaseGroupAdapter<TacticProduct> {

    private Activity activity;

    private boolean highlight;

    private String keyword;

    /**
     * Only stores the flag and keyword; nothing redraws here, so the change shows the next time
     * rows are bound.
     */
    public void setHighlightKeyword(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public TacticSearchAdapter(Activity context, int vsID) {
        super(context, vsID);
        activity = context;
    }

    public TacticSearchAdapter(Activity context) {
        this(context, R.layout.cmy_search_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row view is obtained from BaseGroupAdapter; a view with no tag is treated as not yet
        // bound to a holder, so the three lookups run once per view.
        View view = super.getView(position, convertView, parent);
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.name);
            holder.descriptionView = (TextView) view.findViewById(R.id.description);
            holder.arrowView = (TextView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TacticProduct product = (TacticProduct) getItem(position);
        // Highlighting needs both the flag and a non-empty keyword; otherwise the plain name is
        // shown.
        if (highlight && !TextUtils.isEmpty(keyword)) {
            holder.titleView.setText(DensityUtil.highlightKeyword(product.getName(), keyword));
        } else {
            holder.titleView.setText(product.getName());
        }
        // Tactic rows never show a description, even though the shared layout has a field for one.
        holder.descriptionView.setVisibility(View.GONE);

        // The arrow field is overwritten with a single space instead of being hidden.
        holder.arrowView.setText(" ");
        // The listener is replaced on every bind so it captures the product at this position and
        // not one from an earlier use of a recycled view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TacticDetailActivity.class);
                intent.putExtra("tactic_id", product.getId());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView arrowView;
    }
}
