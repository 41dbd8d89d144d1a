/*
 * Pairs a bank transfer screen with its presenter: the presenter runs the balance queries and the
 * transfer submission, and answers through the view's show methods, the progress pair and one
 * completion callback carrying success or failure.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;

public interface BankTransferContract {

    interface BankTransferView{

        void onBankTransferRequestComplete(boolean flag);

        void showBankAvailableBalance(String balance);

        void showFetchBalance(String balance);

        void showXJBAvailableBalance();

        void showProgress();

        void dismissProgress();
    }

    interface BankTransferPresenter extends BasePresenter {

        void start();

        void stop();

        void submitBankTransfer(String bankCode, double withdrawAmount, String password, String bankName, String transferWay);

        void queryBankBalance(String bankSignCode, String password);

        void queryFetchBalance();

        void queryXjbBalance();

    }
}
