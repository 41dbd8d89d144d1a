/*
 * Shows a dialog with one confirm button that the user cannot dismiss any other way, holding
 * either a message or the text derived from a throwable by ToastUtil.getErrorMessage. Every public
 * method funnels into showMessageWithCallback, which can run a callback when the user confirms.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;

public class DialogUtils {
    public interface ConfirmCallback {
        void onConfirm();
    }

    public static void showError(Throwable e, Activity context) {
        showMessage(ToastUtil.getErrorMessage(e), context);
    }

    public static void showErrorWithCallback(Throwable e, Activity context, ConfirmCallback callback) {
        showMessageWithCallback(ToastUtil.getErrorMessage(e), context, callback);
    }

    public static void showMessage(String messageText, Activity context) {
        showMessageWithCallback(messageText, context, null);
    }

    public static void showMessageWithCallback(String messageText, Activity context, final ConfirmCallback callback) {
        // A null activity or empty text shows nothing, and the callback is then never invoked.
        if (context == null || TextUtils.isEmpty(messageText)) {
            return;
        }

        // With cancelable(false), back press and outside touches do nothing, so the confirm button
        // is the only way to close the dialog and the callback cannot be skipped.
        new MaterialDialog.Builder(context)
                .content(messageText)
                .cancelable(false)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (callback != null) {
                            callback.onConfirm();
                        }

                        materialDialog.dismiss();
                    }
                })
                .show();
    }
}
