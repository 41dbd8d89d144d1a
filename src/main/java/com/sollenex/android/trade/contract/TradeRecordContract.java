/*
 * Declares the presenter and view pair for trade records of one TradeAccount. The presenter loads
 * orders by cursor, transactions by fetch date, cleared positions and other records by type,
 * cancels a TrustDeed and reports whether more records remain. The view gets order, statement,
 * transaction and cleared-position lists, the three position lists together, a cancel confirmation
 * and request status, and can show preparing-data or empty tips.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TradeRecordResult;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.ArrayList;
import java.util.List;

public interface TradeRecordContract {

    interface TradeRecordPresenter extends BasePresenter {

        void loadOrderList(String cursorId, int operation);

        void loadTransactionList(String fetchDate);

        void loadClearedPositions();

        void refreshData();

        void cancelOrder(TrustDeed order);

        void setAccount(TradeAccount account);

        boolean hasMoreRecords();

        void loadRecords(String recordType);

        String getCurrentMonth();
    }

    interface TradeRecordView {

        void orderCanceled();

        void updateOrderList(List<TrustDeed> list, boolean flag);

        /**
         * Statement and transaction updates both receive the operation int that the load was
         * started with, alongside the cursor id or fetch date.
         */
        void updateStatementList(TradeRecordResult tradeRecordResult, String cursorId, boolean flag, int operation);

        void updateTransactionList(TradeRecordResult tradeRecordResult, String fetchDate, int operation);

        void updateClearedPositionList(List<ClearedPositionMonthGroup> clearedPositionMonthGroups);

        /**
         * Receives held, repo and cleared positions in a single call, so the view can redraw all
         * three lists together.
         */
        void refreshPositionList(ArrayList<TradePosition> holdings, ArrayList<RepoPosition> repoHoldings, ArrayList<TradePosition> clearedHoldings);

        void onRequestFinish(boolean isSuccess);


        void showPreparingDataTips(String tipsTitle, String tipsMessage);

        void reloadNewStockRecordView();

        void showClearedPositionEmptyTips(String text);
    }
}
