/*
 * Drives a bank transfer screen through ApiSession's HTTP client, and the view must also be a
 * BaseFragment, since each request and dialog casts it to one. Queries fire one request each and
 * push results to the view; failures become toasts, except that the fund-info and status queries
 * stay silent on broker auth errors. A transfer is packed into a TransferRequest and either sent
 * at once or only after the broker auth dialog succeeds, and a server auth error reopens that
 * dialog and resends the same request.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.contract.BankTransferContract;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.List;

public class BankTransferPresenterImpl implements BankTransferContract.BankTransferPresenter {

    private BankTransferContract.BankTransferView view = null;

    private TradeAccount account;

    public BankTransferPresenterImpl(BankTransferContract.BankTransferView mView, TradeAccount mAccount){

        view = mView;
        account = mAccount;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void queryBankBalance(String bankSignNo, String bankCardPwd) {

        ApiService apiService = ApiSession.getHttpClient();
        try {
            // Binding the request to the view cast to BaseFragment throws ClassCastException for
            // any other view, which the catch below turns into a toast.
            apiService.queryBankBalance(account.getTid(), account.getAid(), bankSignNo, bankCardPwd, new HostBoundRequest<JsonObject>((BaseFragment)view) {

                @Override
                public void onResponse(JsonObject result) {

                    // A reply without bank_balance leaves the view untouched; otherwise the value
                    // is read as a double with getDoubleOrZero.
                    if(result.has("bank_balance")) {

                        double bankBalance = JsonParser2.getDoubleOrZero(result, "bank_balance");
                        view.showBankAvailableBalance(String.format("", bankBalance));
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {

                    ToastUtil.showException(e);
                }
            });
        } catch (Exception e) {
            ToastUtil.showException(e);
        }
    }




    @Override
    public void submitBankTransfer(String bankSignNo, double amount, String bankCardPwd, String withdrawBankName, String transferWay) {

       //提交参数构造，因为存在校验，所以先缓存
        final TransferRequest request = new TransferRequest();
        request.bankCode = bankSignNo;
        request.amount = amount;
        request.fundPassword = bankCardPwd;
        request.bankName = withdrawBankName;
        request.transferType = transferWay;

        // When needsAuth says so for this activity and account, nothing is sent here; sendTransfer
        // runs only from the dialog's success callback.
        if( BrokerAuthHelper.needsAuth(((BaseFragment)view).getActivity(), account) ){

            verifyThenTransfer("", account, request);

        }else{

            sendTransfer(request);
        }
    }



    /**
     * The only place bankTransfer is called, reached directly from submitBankTransfer or from the
     * auth success callback; progress is shown before sending and dismissed first in both
     * callbacks.
     */
    private void sendTransfer(final TransferRequest requestData){

        try {

            view.showProgress();

            final String accountId = account.getAid();
            final String tid = account.getTid();
            final String bankSignNo = requestData.bankCode;
            final String transferType = requestData.transferType;
            final double amount = requestData.amount;
            final String bankCardPwd = requestData.fundPassword;
            final String withdrawBankName = requestData.bankName;

            UserSession userSession = UserSession.getInstance();
            // Looked up by account id on every send, so a resend after the auth dialog uses the
            // token current at that moment.
            String writeToken = userSession.getBrokerToken(accountId).getWriteToken();

            ApiSession.getHttpClient().bankTransfer(tid, accountId, bankSignNo, transferType, amount, bankCardPwd,
                    withdrawBankName, writeToken, new HostBoundRequest<JsonArray>( (BaseFragment)view ) {

                @Override
                public void onResponse(JsonArray jsonArray) {

                    // Any JsonArray response counts as success; its contents are not read.
                    view.dismissProgress();
                    view.onBankTransferRequestComplete( true );
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {

                   // Failure is reported before the auth check, so on an auth error the view first
                   // gets false and, if the resend then succeeds, true afterwards.
                   view.dismissProgress();
                   view.onBankTransferRequestComplete( false );

                    //仅当确实因为token导致失败时，才触发token
                    if(e instanceof SNBFApiError) {

                        SNBFApiError apiErr = (SNBFApiError) e;
                        if (BrokerAuthHelper.isAuthError(apiErr.getErrorCode())) {
                            verifyThenTransfer(apiErr.getErrorCode(), account, requestData);
                            return;
                        }
                    }
                    DialogUtils.showError(e, ((BaseFragment)view).getActivity());
                }
            });

        }catch (Exception e){
            ToastUtil.showException(e);
        }
    }


    /**
     * Failure only reports false to the view; success resends through sendTransfer, which can come
     * back here if the server again reports an auth error. Every call passes the account field
     * itself as the account parameter.
     */
    private void verifyThenTransfer(String errorCode, TradeAccount account, final TransferRequest transferData) {

        // The fragment's activity is cast to BaseActivity, so the fragment must be hosted by one.
        BrokerAuthHelper.createAuthDialog( errorCode , account, (BaseActivity)((BaseFragment)view).getActivity(), new BrokerAuthHelper.BrokerAuthListener() {
                
                @Override public void onAuthSuccess() {

                    sendTransfer(transferData);
                }

                @Override public void onAuthFailed() {

                    view.onBankTransferRequestComplete( false );
                }

            }).show();
    }

    /**
     * 查询可提现金额
     */
    @Override
    public void queryFetchBalance() {

        ApiService apiService = ApiSession.getHttpClient();
        apiService.getAccountFundInfo(account.getAid(), account.getTid(), new HostBoundRequest<List<AccountFundInfo>>((BaseFragment)view) {

            @Override
            public void onErrorResponse(SNBFClientException e) {

                // API errors with an auth code stay silent; any other failure is toasted.
                if( !(e instanceof SNBFApiError) || !BrokerAuthHelper.isAuthError(((SNBFApiError) e).getErrorCode()) ){
                    ToastUtil.showException(e);
                }
            }

            @Override
            public void onResponse(List<AccountFundInfo> list) {

                // Only the first AccountFundInfo is used; a null or empty list or a null first
                // entry leaves the view as it was.
                if (list != null && list.size() > 0 && list.get(0) != null) {

                    AccountFundInfo accountFundInfo = list.get(0);
                    double money = NumberUtils2.toDouble(accountFundInfo.getFetchBalance());

                    view.showFetchBalance(String.format("", money));
                }
            }
        });
    }


    @Override
    public void queryXjbBalance() {

        ApiService apiService = ApiSession.getHttpClient();
        apiService.queryXjbStatus(account.getTid(), account.getAid(), new HostBoundRequest<JsonObject>((BaseFragment)view) {

            @Override
            public void onResponse(JsonObject jsonObject) {

                // The view is told only when status is present and equals the string "1"; any
                // other value or a missing key does nothing.
                if(jsonObject.has("status")){
                    String status = jsonObject.get("status").getAsString();
                    if("1".equals(status)){
                        view.showXJBAvailableBalance();
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if( !(e instanceof SNBFApiError) || !BrokerAuthHelper.isAuthError(((SNBFApiError) e).getErrorCode()) ){
                    ToastUtil.showException(e);
                }
            }
        });
    }


    /**
     * Carries one transfer's fields from submitBankTransfer to sendTransfer, so the same values
     * can be resent after the auth dialog.
     */
    private static class TransferRequest {
        String bankCode;
        double amount;
        String fundPassword;
        String bankName;
        String transferType;
    }

}
