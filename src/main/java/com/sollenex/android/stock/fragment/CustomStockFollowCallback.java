/*
 * Handles the server reply to a follow request for a NewPortfolioItemFragment: a successful result
 * sends the fragment's category in a local broadcast, and a rejected result or a client error is
 * shown as a toast.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

class CustomStockFollowCallback implements HttpCallback<RequestResult> {
    final NewPortfolioItemFragment fragment;

    CustomStockFollowCallback(NewPortfolioItemFragment target) {
        this.fragment = target;
    }

    @Override
    public void onSuccess(RequestResult result) {
        if (result.isSuccess()) {
            Intent broadcastIntent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
            broadcastIntent.putExtra("extra_portfolio_category", fragment.mCategory);
            // The reply can arrive after the fragment has lost its context, and there is then no
            // LocalBroadcastManager to get, so the broadcast is skipped.
            if (fragment.getContext() != null) {
                LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(broadcastIntent);
            }
        } else {
            ToastUtil.showMessage(result.getMessage());
        }
    }

    @Override
    public void onError(SNBFClientException error) {
        ToastUtil.showError(error);
    }
}
