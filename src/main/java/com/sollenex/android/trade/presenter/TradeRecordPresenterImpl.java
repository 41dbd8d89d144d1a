/*
 * Asks the HTTP client for the data of one account, with each call keyed by its tid and aid. Each
 * response goes to the view the presenter was built with, followed by onRequestFinish(true); on
 * failure it shows the error and calls onRequestFinish(false). Requests run through
 * HostBoundRequest, with the view cast to BaseFragment as the host. setAccount can swap the
 * account, and the five load methods return without a request, and without onRequestFinish, while
 * it is null. loadRecords keeps the month and whether more orders may follow, which
 * getCurrentMonth and hasMoreRecords report.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.TradeRecordContract;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TradeRecordResult;
import com.sollenex.android.trade.model.TrustDeed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads the records of one broker account for TradeHistoryFragment: positions, open orders,
 * statements, transactions and cleared positions, and cancels orders.
 */
public class TradeRecordPresenterImpl implements TradeRecordContract.TradeRecordPresenter {

    /** Orders are asked for a month at a time; an empty month ends the list. */
    private static final int PAGE_SIZE = 20;

    private final TradeRecordContract.TradeRecordView view;
    /**
     * Read when each request starts, so setAccount affects only later requests.
     */
    private TradeAccount account;
    /**
     * Null until loadRecords first runs. It is set before the request is sent, so it names the
     * month asked for even if that request fails.
     */
    private String currentMonth;
    /**
     * Stays true until an order response says otherwise.
     */
    private boolean hasMoreRecords = true;

    public TradeRecordPresenterImpl(TradeRecordContract.TradeRecordView view, TradeAccount account) {
        this.view = view;
        this.account = account;
    }

    /**
     * A view that is not a BaseFragment throws ClassCastException here.
     */
    private BaseFragment host() {
        return (BaseFragment) view;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    /**
     * The positions: holdings, repo holdings and the holdings cleared today.
     */
    @Override
    public void loadClearedPositions() {
        if (account == null) {
            return;
        }
        // One response carries three lists under separate keys.
        ApiSession.getHttpClient().getTradePositions(account.getTid(), account.getAid(), new HostBoundRequest<JsonObject>(host()) {
            @Override
            public void onSuccess(JsonObject result) {
                ArrayList<TradePosition> holdings = parse(result, "holdings", new TypeToken<ArrayList<TradePosition>>() {});
                ArrayList<RepoPosition> repo = parse(result, "repo_holdings", new TypeToken<ArrayList<RepoPosition>>() {});
                ArrayList<TradePosition> cleared = parse(result, "cleared_holdings", new TypeToken<ArrayList<TradePosition>>() {});
                // Any list missing from the response reaches the view as an empty list.
                view.refreshPositionList(holdings, repo, cleared);
                view.onRequestFinish(true);
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
                view.onRequestFinish(false);
            }
        });
    }

    /**
     * A null object, a missing key or a JSON null all give an empty list; otherwise Gson builds
     * the list with the element type that the TypeToken keeps.
     */
    private static <T> ArrayList<T> parse(JsonObject json, String key, TypeToken<ArrayList<T>> type) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return new ArrayList<>();
        }
        return GsonUtil.getGson().fromJson(json.get(key), type.getType());
    }

    /**
     * The open orders of a month; "" starts again from this month.
     */
    @Override
    public void loadRecords(String month) {
        if (account == null) {
            return;
        }
        // Null and empty both mean start over.
        final boolean first = month == null || month.isEmpty();
        // Formats the month as four year digits followed by two month digits; Locale.CHINA fixes
        // the digits used.
        currentMonth = first ? new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date()) : month;
        ApiSession.getHttpClient().getTradeOrders(account.getTid(), account.getAid(), currentMonth,
                new HostBoundRequest<List<TrustDeed>>(host()) {
                    @Override
                    public void onSuccess(List<TrustDeed> result) {
                        List<TrustDeed> list = result == null ? new ArrayList<TrustDeed>() : result;
                        // A page of 20 or more means more may follow; 19 or fewer means this was
                        // the last.
                        hasMoreRecords = list.size() >= PAGE_SIZE;
                        // first tells the view whether this load restarted from the current month.
                        view.updateOrderList(list, first);
                        view.onRequestFinish(true);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                        view.onRequestFinish(false);
                    }
                });
    }

    @Override
    public String getCurrentMonth() {
        return currentMonth;
    }

    @Override
    public boolean hasMoreRecords() {
        return hasMoreRecords;
    }

    /**
     * The statements of the given type, from the cursor on.
     */
    @Override
    public void loadOrderList(final String cursorId, final int operation) {
        if (account == null) {
            return;
        }
        ApiSession.getHttpClient().getTradeStatements(account.getTid(), account.getAid(), cursorId, operation,
                new HostBoundRequest<TradeRecordResult>(host()) {
                    @Override
                    public void onSuccess(TradeRecordResult result) {
                        // The third argument is false only when the response body was null.
                        view.updateStatementList(result, cursorId, result != null, operation);
                        view.onRequestFinish(true);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                        view.onRequestFinish(false);
                    }
                });
    }

    @Override
    public void loadTransactionList(final String fetchDate) {
        if (account == null) {
            return;
        }
        ApiSession.getHttpClient().getTradeTransactions(account.getTid(), account.getAid(), fetchDate,
                new HostBoundRequest<TradeRecordResult>(host()) {
                    @Override
                    public void onSuccess(TradeRecordResult result) {
                        // The last argument is 0 for a load without a date and 1 for a load with
                        // one.
                        view.updateTransactionList(result, fetchDate, fetchDate == null || fetchDate.isEmpty() ? 0 : 1);
                        view.onRequestFinish(true);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                        view.onRequestFinish(false);
                    }
                });
    }

    /**
     * The cleared positions, grouped by month.
     */
    @Override
    public void refreshData() {
        if (account == null) {
            return;
        }
        ApiSession.getHttpClient().getClearedPositions(account.getTid(), account.getAid(),
                new HostBoundRequest<List<ClearedPositionMonthGroup>>(host()) {
                    @Override
                    public void onSuccess(List<ClearedPositionMonthGroup> result) {
                        // A null or empty result shows the empty tips and is still passed on
                        // unchanged, null included.
                        if (result == null || result.isEmpty()) {
                            view.showClearedPositionEmptyTips(null);
                        }
                        view.updateClearedPositionList(result);
                        view.onRequestFinish(true);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                        view.onRequestFinish(false);
                    }
                });
    }

    @Override
    public void cancelOrder(TrustDeed order) {
        // Names the order by its orderNo and xoid, within the tid and aid of the account.
        ApiSession.getHttpClient().cancelOrder(order.getOrderNo(), account.getTid(), account.getAid(), order.getXoid(),
                new HostBoundRequest<JsonObject>(host()) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // Both outcomes close the progress dialog of the host, and neither calls
                        // onRequestFinish.
                        host().dismissProgressDialog();
                        view.orderCanceled();
                        // Reloads the orders from the current month, which resets currentMonth and
                        // hasMoreRecords.
                        loadRecords("");
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        host().dismissProgressDialog();
                        ToastUtil.showError(e);
                    }
                });
    }
}
