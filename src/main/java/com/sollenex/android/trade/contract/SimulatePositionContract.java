/*
 * Declares the presenter and view pair for simulated positions and transactions: the presenter
 * loads positions for a SimulateAccount and transactions by transtype, and the view receives each
 * list, with the transtype passed back, plus a flag saying whether a request returned data.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;

import java.util.ArrayList;

public interface SimulatePositionContract {

    interface SimulatePositionPresenter extends BasePresenter{

        void onPause();

        void onDestroy();

        void loadPositions(SimulateAccount account);

        void loadTransactions(String transtype);

        void refreshAll();
    }

    interface SimulatePositionView {

        void refreshPositionList(ArrayList<SimulatePosition> holdings);

        void refreshTransactionList(SimulateRecordResult result, String transtype);

        void onRequestFinish(boolean isHasData);
    }
}
