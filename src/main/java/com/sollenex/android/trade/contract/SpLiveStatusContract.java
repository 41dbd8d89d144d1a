/*
 * Declares the presenter and view pair for a list of SpLiveStatus items: the presenter loads the
 * newest status or those before a status id and can cancel tickers, while the view shows progress,
 * fills the list, receives older statuses and toggles load-more.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.trade.model.SpLiveStatus;

import java.util.ArrayList;

public interface SpLiveStatusContract {

    interface SpLiveStatusPresenter extends BasePresenter {

        void onDetach();

        void onPause();

        void loadStatusesBefore(long statusId);

        void loadNewestStatus();

        void cancelTickers();
    }

    interface SpLiveStatusView {

        void dismissProgress();

        void showProgress();

        void initListViewData(ArrayList<SpLiveStatus> list);

        void showTheNewestOne(SpLiveStatus spLiveStatus);

        void showSpecialStatus(SpLiveStatus spLiveStatus);

        void setListViewLoadMore(boolean flag);

        void showOlderStatues(ArrayList<SpLiveStatus> list);
    }
}
