/*
 * Declares the presenter and view pair for top stocks: the presenter loads buy and sell lists and
 * checks the Sp account, and the view shows both lists, opens a cube by symbol, or runs
 * doActionIfHasNoSp with its params.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.trade.model.SpTopStock;

import java.util.List;
import java.util.Map;

public interface SpTopStocksContract {

    interface SpTopStocksPresenter extends BasePresenter{

        void onPause();

        void onDestroy();

        void loadTopStocks();

        void checkSpAccount();

        void refreshCubeStatus();
    }

    interface SpTopStocksView {

        void doActionIfHasNoSp(String source, Map<String, String> params);

        void showTopStocks(List<SpTopStock> buyList, List<SpTopStock> sellList);

        void jumpToMySpCube(String cubeSymbol);
    }
}
