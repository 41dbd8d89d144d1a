/*
 * Screen that lists hot stocks in a grid. The presenter is created through createPresenter with
 * this activity as its view. The grid starts empty and fills when the presenter calls
 * showRecommendStocks.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.common.userguide.contract.RecommendStockContract;
import com.sollenex.android.common.userguide.presenter.RecommendStockPresenterImpl;
import com.sollenex.android.community.model.RecommendStock;

import java.util.List;

public class HotStocksActivity extends MVPBaseActivity implements RecommendStockContract.RecommendStockView{
    private static final String TAG = HotStocksActivity.class.getSimpleName();

    private GridView gridView;

    private HotStockAdapter adapter;

    @Override
    public BasePresenter createPresenter() {
        return createHotStocksPresenter();
    }

    public RecommendStockPresenterImpl createHotStocksPresenter(){
        return new RecommendStockPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hot_stocks);
        setTitle(R.string.user_guide_hot_stocks);

        initViews();
    }

    private void initViews(){
        gridView = (GridView)findViewById(R.id.gv_hot_stock);

        // A null list makes the grid show no cells until the presenter delivers stocks.
        adapter = new HotStockAdapter(this, null);
        gridView.setAdapter(adapter);
    }

    @Override
    public void showRecommendStocks(List<RecommendStock> stocks) {
        // Replaces the adapter's list and redraws the grid; a null argument empties it again.
        adapter.setStocks(stocks);
    }
}
