/*
 * Receiver that refreshes the simulated trading accounts: on its update action it requests the
 * account list, stores it in TradeAccountManager and publishes it on
 * RxEvents.simulateAccountsSubject. pendingRequest keeps at most one fetch in flight for each
 * receiver instance.
 */
package com.sollenex.android.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

public class UpdateSimulateAccountBroadcastReceiver extends BroadcastReceiver implements HostLiveness {

    /**
     * Latest fetch; broadcasts that arrive while it is unfinished are dropped.
     */
    private HttpRequest pendingRequest = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        synchronized (this) {
            if (action.equals("com.sollenex.android.action.updateSimulateAccountList")) {
                if (pendingRequest != null && !pendingRequest.isFinished()) {
                    return;
                }
                ApiSession.getOrCreateInstance();
                pendingRequest = ApiSession.getHttpClient().getSimulateAccounts(
                        new HostBoundRequest<List<SimulateAccount>>(this) {
                            @Override
                            public void onSuccess(List<SimulateAccount> accounts) {
                                TradeAccountManager.setSimulateAccounts(accounts);
                                // Subscribers are notified after the manager has stored the new
                                // list, so reads from the manager match the event.
                                RxEvents.simulateAccountsSubject.onNext(accounts);

                            }

                            @Override
                            public void onFailure(SNBFClientException e) {
                                // On failure an error toast is shown and the stored accounts stay
                                // unchanged.
                                ToastUtil.showError(e);
                            }
                        });
            }
        }
    }

    @Override
    public boolean isAlive() {
        // Always reports alive to the HostBoundRequest it is passed to.
        return true;
    }
}
