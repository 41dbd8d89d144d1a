/*
 * Fetches recommended stocks from the shared API session's HTTP client when started, hands the
 * list to the view, and shows a toast on error. The view is also the host the request is bound to,
 * so it must implement HostLiveness or the cast throws ClassCastException. stop does nothing.
 */
package com.sollenex.android.common.userguide.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.userguide.contract.RecommendStockContract;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.List;

public class RecommendStockPresenterImpl implements RecommendStockContract.RecommendStockPresenter {
    private static final String TAG = "RecommendStockPresenterImpl";

    private RecommendStockContract.RecommendStockView view;

    public RecommendStockPresenterImpl(RecommendStockContract.RecommendStockView view) {
        this.view = view;
    }

    @Override
    public void start() {
        loadRecommendStocks();
    }

    /**
     * Results arrive through callbacks, not a return value, and the list reaches the view exactly
     * as received, null included.
     */
    public void loadRecommendStocks() {
        ApiSession.getOrCreateInstance().getHttpClient().getRecommendStocks(new HostBoundRequest<List<RecommendStock>>(
                (HostLiveness) view) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(List<RecommendStock> result) {
                view.showRecommendStocks(result);
            }
        });
    }
    @Override
    public void stop() {
    }

}
