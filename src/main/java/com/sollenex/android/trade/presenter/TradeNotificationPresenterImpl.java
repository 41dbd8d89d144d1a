package com.sollenex.android.trade.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.TradeNotificationContract;
import com.sollenex.android.trade.model.TradeNotification;

import java.util.ArrayList;

/**
 * Loads the trade notifications page by page, newest first, and marks them read.
 */
public class TradeNotificationPresenterImpl implements TradeNotificationContract.TradeNotificationPresenter {

    private final TradeNotificationContract.TradeNotificationView view;
    /** The cursor: the id after which the next page starts; 0 for the first page. */
    private long maxId;

    public TradeNotificationPresenterImpl(TradeNotificationContract.TradeNotificationView view) {
        this.view = view;
    }

    /**
     * @param count the page size; a full page means there may be more
     */
    @Override
    public void loadNotifications(final int count) {
        maxId = 0;
        requestPage(count);
    }

    private void requestPage(final int count) {
        ApiSession.getHttpClient().getTradeNotifications(maxId, count,
                new HostBoundRequest<ArrayList<TradeNotification>>((BaseFragment) view) {
                    @Override
                    public void onSuccess(ArrayList<TradeNotification> result) {
                        view.finishListRefreshing();
                        ArrayList<TradeNotification> list = result == null ? new ArrayList<TradeNotification>() : result;
                        view.setListViewLoadMore(list.size() >= count);
                        view.updateNotificationList(list);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        view.finishListRefreshing();
                        ToastUtil.showError(e);
                    }
                });
    }

    /**
     * The next page after the given notification; the ones shown so far count as read.
     */
    @Override
    public void markNotificationRead(long notificationId, int count) {
        maxId = notificationId;
        requestPage(count);
    }
}
