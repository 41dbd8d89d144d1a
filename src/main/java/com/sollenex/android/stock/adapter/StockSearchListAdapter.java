/*
 * Shows stock search results from BaseGroupAdapter as rows with a name, a code, an optional US or
 * HK market tag and a follow toggle icon. Tapping the icon sends a follow or unfollow request
 * through HostBoundRequest, which needs the context to be a BaseActivity. Only a successful result
 * flips the stock's hasExist flag, refreshes the rows and broadcasts a local portfolio refresh.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;

/**
 * 搜索股票列表
 */
public class StockSearchListAdapter extends BaseGroupAdapter<Stock> {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * Takes effect on the next bind; a hidden icon still gets its click listener.
     */
    private boolean showFollowButton = true;

    private String keyword;

    public StockSearchListAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates the row and caches its views once per new view; recycled views reuse the holder
        // stored in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.warrant_search_stock_item, parent, false);
            SearchViewHolder holder = new SearchViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.stock_name);
            holder.statusTagView = (ImageView) view.findViewById(R.id.status_tag);
            holder.codeView = (TextView) view.findViewById(R.id.stock_code);
            holder.followView = (ImageView) view.findViewById(R.id.stock_follow_view);
            view.setTag(holder);
        }
        final Stock stock = (Stock) getItem(position);
        SearchViewHolder holder = (SearchViewHolder) view.getTag();
        holder.nameView.setText(stock.getName());
        // A type of -1 hides the market tag. Other types get the US tag, the HK tag or no tag,
        // checked in that order.
        if (stock.getType() != -1) {
            if (PriceFormatter.isUsStock(Integer.valueOf(stock.getType()))) {
                holder.statusTagView.setVisibility(View.VISIBLE);
                holder.statusTagView.setImageResource(DensityUtil.getAttrResourceId(R.attr.attr_icon_tag_us, getContext().getTheme()));
            } else if (PriceFormatter.isHkStock(Integer.valueOf(stock.getType()))) {
                holder.statusTagView.setVisibility(View.VISIBLE);
                holder.statusTagView.setImageResource(DensityUtil.getAttrResourceId(R.attr.attr_icon_tag_hk, getContext().getTheme()));
            } else {
                holder.statusTagView.setVisibility(View.GONE);
            }
        } else {
            holder.statusTagView.setVisibility(View.GONE);
        }
        holder.followView.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
        // The icon follows the current hasExist flag, so after a successful toggle the refreshed
        // row shows the new state.
        holder.followView.setImageResource(DensityUtil.getAttrResourceId(stock.isHasExist() ? R.attr.attr_icon_followed : R.attr.attr_icon_unfollow, getContext().getTheme()));
        // Replaced on every bind so that the listener captures this row's stock rather than the
        // stock a recycled view held earlier.
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow(stock);
            }
        });

        holder.codeView.setText(stock.getSymbol());
        return view;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    private void toggleFollow(final Stock clicked) {
        // Binds the callback to the hosting activity through HostBoundRequest; the cast throws if
        // context is not a BaseActivity.
        HostBoundRequest<RequestResult> request = new HostBoundRequest<RequestResult>((BaseActivity) context) {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.handleError(e);
            }

            @Override
            public void onSuccess(RequestResult result) {
                // An unsuccessful result leaves hasExist unchanged and shows a failure toast;
                // transport errors go to ToastUtil.handleError.
                if (result.isSuccess()) {
                    clicked.setHasExist(!clicked.isHasExist());
                    StockSearchListAdapter.this.notifyDataSetChanged();
                    // Receivers of the portfolio refresh action get category 1 in
                    // extra_portfolio_category.
                    Intent intent = new Intent("com.sollenex.android.action.refreshPortfolio");
                    intent.putExtra("extra_portfolio_category", 1);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    ToastUtil.showToast("操作失败");
                }
            }
        };
        // The request is chosen from the flag before any change: a followed stock is unfollowed,
        // and any other stock is followed.
        if (clicked.isHasExist()) {
            ApiSession.getHttpClient().unfollowStock(clicked.getSymbol(), request);
        } else {
            ApiSession.getHttpClient().followStock(clicked.getSymbol(), 1, request);
        }
    }

    private class SearchViewHolder {
        TextView nameView;
        ImageView statusTagView;
        TextView codeView;
        ImageView followView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
