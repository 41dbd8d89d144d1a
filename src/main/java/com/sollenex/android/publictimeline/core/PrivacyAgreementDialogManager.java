/*
 * Shows the privacy-agreement dialog, reports the user's choice to the server, and decides whether
 * the dialog is needed. checkPrivacyAgreement checks a session skip flag and a stored boolean,
 * then asks the server, and a non-agreed answer triggers a local broadcast. showPrivacyDialog
 * loads the policy page in a WebView; agreeing reports 1, while declining opens a confirmation
 * alert (showAlertDialog) whose cancel button clears the session and reports -1. Both dialog
 * methods cast the Context to Activity, so it must be one.
 */
package com.sollenex.android.publictimeline.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.widget.AgreeCancelDialog;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.chart.StockQuoteCache;

public class PrivacyAgreementDialogManager {

    private Context context;

    /**
     * Server value for an accepted agreement; reportAgreement sends it and checkPrivacyAgreement
     * compares the server's answer against it.
     */
    private static int AGREED_VALUE = 1;

    /**
     * Sent only after the user confirms declining in the alert.
     */
    private static int DISAGREED_VALUE = -1;

    public PrivacyAgreementDialogManager(Context context) {
        this.context = context;
    }

    public void showPrivacyDialog() {
        final AgreeCancelDialog dialog = new AgreeCancelDialog(context, R.layout.dialog_protect_privacy);
        final WebView webView = (WebView) dialog.findViewById(R.id.link_webview);
        // Scripts and DOM storage are on for the policy page, and LOAD_NO_CACHE fetches it fresh
        // each time; wide viewport plus overview mode fit the page to the dialog width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_bg_color, context.getTheme()));
        // The night-mode flag picks between two URL string resources so the page matches the
        // current theme.
        webView.loadUrl(context.getString(ThemeManager.getInstance().isNightMode() ? R.string.privacy_protext_url_night : R.string.privacy_protext_url));
        Window dialogWindow = dialog.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Sizes the window as a fraction of the display, e.g. a 1080x1920 display gives 864x1152
        // pixels, with the int cast truncating.
        params.width = (int) (display.getWidth() * 0.8);
        params.height = (int) (display.getHeight() * 0.6);
        dialogWindow.setAttributes(params);
        // Back and outside taps can't close it, so the two buttons below are the only way out.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.tv_dis_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining doesn't close this dialog yet; the alert asks for confirmation first.
                showAlertDialog(dialog);
            }
        });
        dialog.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report goes out asynchronously and the dialog closes without waiting for its
                // result.
                reportAgreement(AGREED_VALUE);
                dialog.dismiss();
            }
        });
        // Skips showing when the activity is finishing, since a dialog window can't attach to an
        // activity that is going away.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Receives the privacy dialog so its cancel button can close both dialogs.
     */
    private void showAlertDialog(final AgreeCancelDialog dialog) {
        View view = View.inflate(context, R.layout.dialog_alert_privacy, null);
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .show();
        Window dialogWindow = materialDialog.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Only the width is set, 75% of the display, e.g. 810 px on a 1080 px wide screen.
        params.width = (int) (display.getWidth() * 0.75);
        dialogWindow.setAttributes(params);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialog_12dp);
        materialDialog.setCancelable(false);
        materialDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the agreement clears the session and cached quotes
                UserSession.sessionFlag = false;
                UserSession.getInstance().clearSession();
                UserSession.getInstance().resetAccount(context);
                StockQuoteCache.clearQuoteCache();
                // The -1 is reported after local state is cleared, and then both the alert and the
                // privacy dialog are dismissed.
                reportAgreement(DISAGREED_VALUE);
                materialDialog.dismiss();
                dialog.dismiss();
            }
        });
        materialDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the alert, leaving the privacy dialog open for another choice.
                materialDialog.dismiss();
            }
        });
    }

    /**
     * Sends 1 or -1; neither callback does anything, so callers get no signal of the outcome.
     */
    public void reportAgreement(int agreement) {
        ApiSession.getHttpClient().updatePrivacyAgreement(agreement, new HttpCallback<Boolean>() {
            @Override
            public void onFailure(SNBFClientException exception) {

            }

            @Override
            public void onSuccess(Boolean value) {
            }
        });
    }

    public void checkPrivacyAgreement() {
        if (UserSession.getInstance().shouldSkipPrivacyCheck()) {
            return;
        }
        try {
            if (PrivilegePreferences.getBoolean(context, "user_privacy_agreement", false)) {
                return;
            }
        } catch (Exception exception) {
            // If reading the stored value throws, the entry is removed and the check falls through
            // to the server query.
            PrivilegePreferences.getUserPreferences(context).edit().remove("user_privacy_agreement").apply();
        }
        ApiSession.getHttpClient().getPrivacyAgreement(new HttpCallback<Integer>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onSuccess(Integer integer) {
                // Stores the answer so a later call returns without a request; any value other
                // than 1, including -1, stores false.
                PrivilegePreferences.putBoolean(context,"user_privacy_agreement", integer == AGREED_VALUE);
                if (integer != AGREED_VALUE) {
                    // Sent through LocalBroadcastManager on the ThemeManager's context, so only
                    // receivers in this app process get it; this method never shows the dialog
                    // itself.
                    Intent intent = new Intent("com.xieqiu.android.action.privacyAgreementDialog.Show");
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(intent);
                }
            }
        });
    }
}
