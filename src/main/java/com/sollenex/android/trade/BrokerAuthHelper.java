/*
 * Gets a broker write token for a trade account. An instance shows a trade password dialog, and
 * the password goes to the broker sign-in, whose token JSON is parsed into the user session before
 * the listener hears success. The static entry points first look for a write token in the session.
 * They skip the dialog and call back at once when one is there or the context is no BaseActivity.
 * The many factory and predicate names all end in the same constructor or the same single
 * error-code check.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import broker.signin.BrokerSignIn;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.trade.fragment.AccountSelectFragment;
import com.sollenex.android.trade.fragment.TradePasswordDialog;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

/**
 * Broker authorization: a write token for an account comes from the broker's sign-in, asked for
 * with the trade password. The session keeps the token; a refused password is shown to the user
 * and the listener hears onFailure.
 */
public class BrokerAuthHelper {

    /**
     * The server's code for a missing or expired broker authorization.
     */
    private static final String ERROR_TOKEN_EXPIRED = "70005";

    private final String errorCode;
    private final TradeAccount account;
    private final BaseActivity activity;
    private final BrokerAuthListener listener;
    private final AccountSelectFragment.AccountSelectListener selectListener;

    private BrokerAuthHelper(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener, AccountSelectFragment.AccountSelectListener selectListener) {
        this.errorCode = errorCode;
        this.account = account;
        this.activity = activity;
        this.listener = listener;
        this.selectListener = selectListener;
    }

    /**
     * equals is called on the constant, so a null code gives false instead of throwing.
     */
    public static boolean isTokenExpired(String errorCode) {
        return ERROR_TOKEN_EXPIRED.equals(errorCode);
    }

    /**
     * Each of these four names returns just what isTokenExpired returns for the same code.
     */
    public static boolean isAuthError(String errorCode) {
        return isTokenExpired(errorCode);
    }

    public static boolean needsBrokerAuth(String errorCode) {
        return isTokenExpired(errorCode);
    }

    public static boolean needsRefresh(String errorCode) {
        return isTokenExpired(errorCode);
    }

    public static boolean isBrokerAuthError(String errorCode) {
        return isTokenExpired(errorCode);
    }

    /**
     * True when the session holds no write token for the account.
     */
    public static boolean needsAuth(Context context, TradeAccount account) {
        // The token is looked up by the account's aid, and an empty write token counts the same as
        // no token.
        BrokerAccountToken token = UserSession.getInstance().getBrokerToken(account.getAid());
        return token == null || TextUtils.isEmpty(token.getWriteToken());
    }

    public static BrokerAuthHelper authorize(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener, AccountSelectFragment.AccountSelectListener selectListener) {
        // Only builds the helper; nothing shows until start is called.
        return new BrokerAuthHelper(errorCode, account, activity, listener, selectListener);
    }

    /**
     * These three names take the same five arguments and return what authorize returns.
     */
    public static BrokerAuthHelper create(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener, AccountSelectFragment.AccountSelectListener selectListener) {
        return authorize(errorCode, account, activity, listener, selectListener);
    }

    public static BrokerAuthHelper createTokenRefresher(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener, AccountSelectFragment.AccountSelectListener selectListener) {
        return authorize(errorCode, account, activity, listener, selectListener);
    }

    public static BrokerAuthHelper createAuthTask(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener, AccountSelectFragment.AccountSelectListener selectListener) {
        return authorize(errorCode, account, activity, listener, selectListener);
    }

    public static BrokerAuthHelper authorize(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener) {
        // Leaves the select listener null.
        return authorize(errorCode, account, activity, listener, null);
    }

    public static BrokerAuthHelper checkAuth(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener) {
        return authorize(errorCode, account, activity, listener);
    }

    public static BrokerAuthHelper createAuthDialog(String errorCode, TradeAccount account, BaseActivity activity,
            BrokerAuthListener listener) {
        return authorize(errorCode, account, activity, listener);
    }

    /**
     * Authorizes the default account for the stock, then hands it on. Without any account the
     * callback gets null, and the caller offers to open one.
     */
    public static void authorize(final TradableStockInfo info, Activity activity, final AuthCallback callback) {
        // The default account among those the stock allows; it can be null.
        final TradeAccount account = TradeAccountManager.getDefaultAccount(TradeAccountManager.getAccountIds(info));
        // The null check comes first because needsAuth reads the account's aid. Without a
        // BaseActivity no dialog can be shown, so the callback gets the account as it is.
        if (account == null || !needsAuth(activity, account) || !(activity instanceof BaseActivity)) {
            callback.onAuthorized(account, info);
            return;
        }
        // The expired-token code is passed because a missing token is the case this dialog
        // handles.
        authorize(ERROR_TOKEN_EXPIRED, account, (BaseActivity) activity, new BrokerAuthListener() {
            @Override
            public void onSuccess() {
                callback.onAuthorized(account, info);
            }

            // This empty override stops the default failure chain, so on cancel or refusal the
            // callback is never called.
            @Override
            public void onFailure() {
            }
        }).start();
    }

    public static void authenticate(Context context, TradeAccount account, final BrokerAuthCallback callback) {
        // With a token already present, or no BaseActivity to host the dialog, the callback runs
        // at once with null stock info.
        if (!needsAuth(context, account) || !(context instanceof BaseActivity)) {
            callback.onAuthenticated(account, null);
            return;
        }
        final TradeAccount authAccount = account;
        authorize(ERROR_TOKEN_EXPIRED, account, (BaseActivity) context, new BrokerAuthListener() {
            @Override
            public void onSuccess() {
                callback.onAuthenticated(authAccount, null);
            }

            @Override
            public void onFailure() {
            }
        }).start();
    }

    /**
     * Asks for the trade password of the account.
     */
    public void start() {
        // A missing or finishing activity can't host the dialog, so the listener hears failure at
        // once.
        if (activity == null || activity.isFinishing()) {
            listener.onFailure();
            return;
        }
        final TradePasswordDialog dialog = new TradePasswordDialog(activity, false,
                activity.getString(R.string.trade_input_trade_password));
        dialog.setListener(new TradePasswordDialog.PasswordDialogListener() {
            @Override
            public void onPasswordSubmit(String pass) {
                // The dialog closes before the sign-in starts, so it doesn't stay on screen while
                // the broker answers.
                dialog.dismiss();
                signIn(account, pass, listener);
            }

            @Override
            public void onSwitchInput() {
            }

            @Override
            public void onCancel() {
                // Cancelling reaches the listener as onFailure, the same call a refused password
                // gets.
                listener.onFailure();
            }
        });
        dialog.show();
    }

    /**
     * show and handleError both just run start; the error passed in is not read.
     */
    public void show() {
        start();
    }

    public void handleError(SNBFApiError error) {
        start();
    }

    /**
     * Signs the account in with its trade password; the session keeps the token it grants.
     */
    public static void signIn(final TradeAccount account, String password, final BrokerAuthListener listener) {
        BrokerSignIn.signIn(UrlBuilder.getBaseUrl(), account.getTid(), account.getAid(), password, new BrokerSignIn.Callback() {
            @Override
            public void onSignedIn(String tokenJson) {
                // The token is stored and the account logged on before onSuccess, so the listener
                // already finds the token in the session. Malformed JSON makes Gson throw here,
                // and then the listener hears nothing.
                UserSession.getInstance().putBrokerToken(GsonUtil.getGson().fromJson(tokenJson, BrokerAccountToken.class));
                TradeAccountManager.addLogonAccount(account);
                listener.onSuccess();
            }

            @Override
            public void onRefused(String message) {
                // A refusal without a message falls back to the generic "unavailable" string.
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show(R.string.trade_broker_auth_unavailable);
                } else {
                    ToastUtil.show(message);
                }
                listener.onFailure();
            }
        });
    }

    /**
     * Callers take the outcome under the name they use; each name hands on to the next.
     */
    public interface BrokerAuthListener {
        /**
         * Success runs onSuccess, then onAuthSuccess, then onAuthorized, which does nothing by
         * default. A listener overrides the link it uses, and overriding an earlier link cuts off
         * the ones after it.
         */
        default void onSuccess() {
            onAuthSuccess();
        }

        default void onAuthSuccess() {
            onAuthorized();
        }

        default void onAuthorized() {
        }

        /**
         * Failure runs onFailure, onCancel, onAuthFailure, onAuthFailed, then onCancelled. For
         * example, a listener overriding only onAuthFailed is reached from any of the first four.
         */
        default void onFailure() {
            onCancel();
        }

        default void onCancel() {
            onAuthFailure();
        }

        default void onAuthFailure() {
            onAuthFailed();
        }

        default void onAuthFailed() {
            onCancelled();
        }

        default void onCancelled() {
        }
    }

    /**
     * From the static authorize the account can be null when the stock has no account.
     */
    public interface AuthCallback {
        void onAuthorized(TradeAccount account, TradableStockInfo tradableStockInfo);
    }

    /**
     * authenticate always passes null as the stock info.
     */
    public interface BrokerAuthCallback {
        void onAuthenticated(TradeAccount account, TradableStockInfo tradableStockInfo);
    }
}
