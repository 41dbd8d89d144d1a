/*
 * Pairs a view that displays a list of recommended stocks with a presenter that adds nothing
 * beyond the base presenter.
 */
package com.sollenex.android.common.userguide.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.RecommendStock;

import java.util.List;

public interface RecommendStockContract {

    interface RecommendStockView {
        void showRecommendStocks(List<RecommendStock> list);
    }

    interface RecommendStockPresenter extends BasePresenter {

    }

}
