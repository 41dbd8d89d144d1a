/*
 * Loads simulated-trading history for one account and hands it to a position view. refreshAll
 * fetches the position list and shows only the entry whose market equals SimulateMarket.ALL.
 * loadTransactions fetches the records for one month and parses them into a SimulateRecordResult
 * keyed by display month. Both requests are bound to the view cast to BaseFragment, and both post
 * QUERY_COMPLETE_HISTORY_LIST first on success and on failure. The account is the shared state:
 * the constructor and loadPositions set it, and hasValidAccount gates each request on it.
 */
package com.sollenex.android.trade.presenter;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.SimulatePositionContract;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.android.trade.model.SimulateTransaction;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryPresenter implements SimulatePositionContract.SimulatePositionPresenter {

    private SimulatePositionContract.SimulatePositionView view;
    private SimulateAccount account;
    private String tag = getClass().getSimpleName();

    public HistoryPresenter(SimulatePositionContract.SimulatePositionView view, SimulateAccount account) {
        this.view = view;
        this.account = account;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loadPositions(SimulateAccount account) {
        // Only stores the account; nothing is fetched here, so a caller must follow with
        // refreshAll or loadTransactions to see data for it.
        this.account = account;
    }

    private boolean hasValidAccount() {
        // An account with a null or empty aid counts as missing, because the aid is the key each
        // request is sent with.
        return account != null && !TextUtils.isEmpty(account.getAid());
    }

    @Override
    public void refreshAll() {
        if (!hasValidAccount()) {
            return;
        }

        // The view is cast to BaseFragment to bind the request, so a view of any other type throws
        // ClassCastException here.
        ApiSession.getHttpClient().fetchPositionList(account.getAid(), true,new HostBoundRequest<List<SimulateMarketPosition>>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException ex) {
                Logger2.warn("SimulationTradeHistory", "queryPositionList error:" + ex.getMessage());
                // The completion event goes out before the toast and the view callback, so
                // listeners stop waiting on failure too.
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                ToastUtil.showError(ex, true);
                view.onRequestFinish(false);
            }

            @Override
            public void onSuccess(List<SimulateMarketPosition> data) {
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                // A null list ends handling right after the event, without calling
                // onRequestFinish, so the view gets no finish signal in that case.
                if (data == null) {
                    return;
                }
                // 有可能出现空指针
                if (data != null) {
                    SimulateMarketPosition currentShowPosition = null;

                    // The first position whose market is SimulateMarket.ALL wins; entries for
                    // other markets are ignored.
                    for (SimulateMarketPosition position : data) {
                        if (SimulateMarket.ALL.equals(position.getMarket())) {
                            currentShowPosition = position;
                            break;
                        }
                    }

                    // Success is reported even when no ALL entry exists, and then the list shown
                    // before is left as it was.
                    view.onRequestFinish(true);
                    // 有可能出现空指针
                    if (currentShowPosition != null && currentShowPosition.getList() != null) {
                        // The raw cast needs the returned list to be an ArrayList at runtime, or
                        // it throws ClassCastException.
                        view.refreshPositionList((ArrayList) currentShowPosition.getList());
                    }
                }
            }
        });
    }

    @Override
    public void loadTransactions(final String showMonth) {

        // Without an account the view gets a null result for the month plus a failed finish, and
        // no request is made.
        if (!hasValidAccount()) {
            view.refreshTransactionList(null, showMonth);
            view.onRequestFinish(false);
            return;
        }

        final String date;
        // showMonth arrives in the display pattern yyyy年MM月 and is sent as yyyy-MM; a null or
        // empty month is passed through unchanged.
        if (!TextUtils.isEmpty(showMonth)) {
            date = DateUtil.convertFormat(showMonth, "yyyy年MM月", "yyyy-MM");
        } else {
            date = showMonth;
        }

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTransactionRecords(account.getAid(), date,new HostBoundRequest<JsonObject>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException ex) {
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                ToastUtil.showError(ex, true);
                view.onRequestFinish(false);
            }

            @Override
            public void onSuccess(JsonObject data) {
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                if (data == null) {
                    return;
                }
                parseTransactionRecords(data, showMonth);
            }
        });
    }


    /**
     * Each non-empty key of data_info is a yyyy-MM month whose value is a JSON array of
     * transactions. The raw key goes into dateList, and the parsed list is stored in
     * transactionMap under the display pattern yyyy年MM月. The response must hold a data_info
     * object, because get(...).getAsJsonObject() is called without a check.
     */
    private void parseTransactionRecords(JsonObject response, String showMonth) {
        String openDate = JsonParser2.getStringOrNull(response, "open_date");

        SimulateRecordResult result = new SimulateRecordResult();
        result.setOpenDate(openDate);

        JsonObject dataObj = response.get("data_info").getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> nodes = dataObj.entrySet();

        for (Map.Entry<String, JsonElement> entry : nodes) {

            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }

            result.getDateList().add(entry.getKey());
            List<SimulateTransaction> transactions = GsonUtil.getGson().fromJson(entry.getValue(), new TypeToken<ArrayList<SimulateTransaction>>() {}.getType());

            result.getTransactionMap().put(DateUtil.convertFormat(entry.getKey(), "yyyy-MM", "yyyy年MM月"), transactions);
        }

        // Only when no month was requested and an open date exists is dateList replaced by all
        // months from opening to the latest record; otherwise it keeps the raw yyyy-MM keys.
        if (!TextUtils.isEmpty(result.getOpenDate()) && TextUtils.isEmpty(showMonth)) {
            fillDateList(result.getOpenDate(), result.getDateList());
        }

        view.onRequestFinish(true);
        view.refreshTransactionList(result, showMonth);
    }

    /**
     * 用开户月份到最近有记录的月份之间的所有月份替换dateList
     */
    private void fillDateList(String openDate, List<String> dateList) {
        int maxDate = 0;

        for (String date : dateList) {
            // Dropping the dash turns yyyy-MM into the integer yyyyMM; a key with other characters
            // makes parseInt throw, and that is not caught here.
            int iDate = Integer.parseInt(date.replace("-", ""));
            if (iDate > maxDate) {
                maxDate = iDate;
            }
        }

        int iOpenDate = 0;

        // A malformed open date is only logged; iOpenDate stays 0, and the early return below
        // leaves dateList as it was.
        try {
            iOpenDate = Integer.parseInt(openDate.replace("-", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (iOpenDate == 0 || maxDate == 0) {
            return;
        }

        // Integer division and remainder split yyyyMM into year and month.
        int oYear = iOpenDate / 100;
        int mYear = maxDate / 100;

        int oMonth = iOpenDate % 100;
        int mMonth = maxDate % 100;

        String temp = "";
        // The list is cleared only after both bounds are known, so the early return never leaves
        // it empty.
        dateList.clear();
        // Worked example: open month Y-11 and latest (Y+1)-02 add (Y+1)-02, (Y+1)-01, Y-12 and
        // Y-11, newest first, in display form. If the latest month is before the open month, the
        // list ends up empty.
        while (mYear * 100 + mMonth >= oYear * 100 + oMonth) {
            if (mMonth >= 10) {
                temp = String.format("%1$d-%2$d", mYear, mMonth);
            } else {
                temp = String.format("%1$d-0%2$d", mYear, mMonth);
            }

            temp = DateUtil.convertFormat(temp, "yyyy-MM", "yyyy年MM月");
            dateList.add(temp);

            mMonth--;

            // Month 0 wraps to December of the year before.
            if (mMonth == 0) {
                mMonth = 12;
                mYear--;
            }
        }
    }
}
