/*
 * Declares the presenter and view pair for a TradeNotification list paged by cursor: the presenter
 * loads from a cursor and marks an item read, and the view ends refreshing, toggles load-more and
 * updates the list.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.trade.model.TradeNotification;

import java.util.ArrayList;

public interface TradeNotificationContract {

    interface TradeNotificationPresenter extends BasePresenter{

        void loadNotifications(int cursor);

        void markNotificationRead(long notificationId, int isReaded);
    }

    interface TradeNotificationView {

        void finishListRefreshing();

        void setListViewLoadMore(boolean flag);

        void updateNotificationList(ArrayList<TradeNotification> list);
    }
}
