/*
 * Backs a search-result list of stocks in which each row shows name and symbol, with optional
 * keyword highlighting, a market icon for Hong Kong or US stocks, and a follow/followed toggle.
 * Row views are reused through a tagged holder that also remembers which Stock the row currently
 * shows. Tapping the toggle calls toggleFollow. In local mode it just flips the stock's flag and
 * refreshes the list. Otherwise it calls the follow or unfollow API and changes the flag only
 * after a successful response, then updates the row if it still shows that stock and broadcasts
 * the change locally.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;

public class StockSearchAdapter extends BaseGroupAdapter<Stock> {
    /**
     * Set only in the constructor; when true, following never touches the network and only changes
     * the in-memory flag.
     */
    private boolean localMode = false;
    private boolean showFollowButton = true;
    private Activity activity;
    private boolean highlightEnabled;
    private String keyword;

    private Dialog dialog = null;

    public StockSearchAdapter(Activity activity) {
        this(activity, false);
    }

    public StockSearchAdapter(Activity activity, boolean localMode) {
        super(activity, R.layout.stock_list_item_search);
        this.activity = activity;
        this.localMode = localMode;
    }

    /**
     * This only stores the values, which getView reads, so rows already on screen change only when
     * they are next rebound.
     */
    public void setHighlight(boolean enable, String keyword) {
        this.highlightEnabled = enable;
        this.keyword = keyword;
    }

    public void setShowFollowButton(boolean show) {
        this.showFollowButton = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final StockSearchViewHolder holder;
        // A view without a tag is new, so its child views are looked up once and cached; reused
        // views take the cached holder.
        if (view.getTag() == null) {
            holder = new StockSearchViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.stockName);
            holder.codeView = (TextView) view.findViewById(R.id.stockCode);
            holder.addLayout = (LinearLayout) view.findViewById(R.id.add_attention);
            holder.followButton = (TextView) view.findViewById(R.id.follow_btn);
            holder.followedButton = (TextView) view.findViewById(R.id.followed_btn);
            holder.typeIcon = (ImageView) view.findViewById(R.id.stock_type_icon);
            view.setTag(holder);
        } else {
            holder = (StockSearchViewHolder) view.getTag();
        }
        final Stock stock = getItem(position);
        // Rows are recycled, so the holder records which stock it currently shows; the network
        // callback in toggleFollow compares against this before touching the row.
        holder.stock = stock;

        // Highlighting needs both the flag and a non-empty keyword; otherwise the plain name and
        // symbol are shown.
        if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
            holder.nameView.setText(DensityUtil.highlight(stock.getName(), keyword));
            holder.codeView.setText(DensityUtil.highlight(stock.getSymbol(), keyword));
        } else {
            holder.nameView.setText(stock.getName());
            holder.codeView.setText(stock.getSymbol());
        }
        // Binding passes false so that redrawing a row never shows a toast.
        updateFollowState(holder, stock.isHasExist(), false);

        int stockType;
        // If reading the type throws NumberFormatException, the code falls back to 11, so the icon
        // checks below still run.
        try {
            stockType = stock.getType();
        } catch (NumberFormatException e) {
            stockType = 11;
            e.printStackTrace();
        }

        if (PriceFormatter.isHkStock(stockType)) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_hk);
        } else if (PriceFormatter.isUsStock(stockType)) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            // 设置图标
            holder.typeIcon.setImageResource(R.drawable.tag_us);
        } else {
            // 置为不可见
            holder.typeIcon.setVisibility(View.GONE);
        }

        if (showFollowButton) {
            holder.addLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addLayout.setVisibility(View.GONE);
        }

        // The listener is set again on each bind so it captures this row's current stock and
        // holder rather than those of an earlier use of the view.
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(stock, holder, true);
            }
        });
        return view;
    }

    /**
     * The request direction comes from the stock's current flag. The flag itself is flipped only
     * in onSuccess after the server reports success, so a failed call leaves the row unchanged. A
     * null holder skips all row updates and toasts, but the broadcasts are still sent.
     */
    public void toggleFollow(final Stock stock, final StockSearchViewHolder holder, final boolean showToast) {
        if (!localMode) {
            HttpCallback<RequestResult> callback = new HttpCallback<RequestResult>() {
                @Override
                public void onError(SNBFClientException error) {
                    // The error dialog is shown only while the activity has window focus;
                    // otherwise the error is dropped silently.
                    if (activity.hasWindowFocus()) {
                        DialogUtils.showError(error, activity);
                    }
                }

                @Override
                public void onSuccess(RequestResult result) {
                    if (result.isSuccess()) {
                        // The list broadcast is sent before the flag is flipped, while the
                        // per-stock broadcast further down carries the updated state.
                        Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                        intent.putExtra("extra_portfolio_category", 1);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        stock.setHasExist(!stock.isHasExist());

                        // The rating tips check runs only when the stock has just become followed,
                        // not after an unfollow.
                        if (stock.isHasExist()) {
                            RatingTipsUtils.shouldShowRatingTips(activity);
                        }

                        if (holder != null) {
                            // If the row was recycled to another stock while the request was in
                            // flight, the row is left alone and only the toast is shown, when
                            // requested.
                            if (holder.stock == stock) {
                                updateFollowState(holder, stock.isHasExist(), showToast);
                            } else if (showToast) {
                                ToastUtil.show(stock.isHasExist() ? R.string.ok_follow_success : R.string.cancel_follow_success);
                            }
                        }
                        Intent iFollow = new Intent("com.sollenex.android.action.followStock");
                        iFollow.putExtra("extra_symbol", stock.getSymbol());
                        iFollow.putExtra("extra_followed", stock.isHasExist());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(iFollow);
                    } else {
                        DialogUtils.showMessage(result.getMessage(), activity);
                    }
                }
            };
            if (stock.isHasExist()) {
                ApiSession.getInstance();
                ApiSession.getHttpClient().unfollowStock(stock.getSymbol(), callback);
            } else {
                ApiSession.getInstance();
                ApiSession.getHttpClient().followStock(stock.getSymbol(), 1, callback);
            }
        } else {
            // In local mode there is no holder update; notifyDataSetChanged rebinds every row,
            // which redraws the toggle from the new flag.
            stock.setHasExist(!stock.isHasExist());
            notifyDataSetChanged();
        }
    }

    /**
     * Shows exactly one of the two buttons based on the state, and when asked also toasts the
     * message matching the new state.
     */
    private void updateFollowState(StockSearchViewHolder holder, boolean isFollowed, boolean showToast) {
        if (isFollowed) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
            if (showToast) {
                ToastUtil.show(R.string.ok_follow_success);
            }
        } else {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
            if (showToast) {
                ToastUtil.show(R.string.cancel_follow_success);
            }

        }
    }

    /**
     * Plain cached-view holder stored as the row view's tag; stock is updated on every bind.
     */
    public static class StockSearchViewHolder {
        TextView nameView;
        TextView codeView;
        LinearLayout addLayout;
        TextView followButton;
        TextView followedButton;
        ImageView typeIcon;
        Stock stock;
    }

}
