package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

/**
 * Tells whether the system lets the app post notifications, and sends the user to the app's
 * system settings to allow them.
 */
public class NotificationReminder {

    public interface Callback {
        /**
         * @param success true when the settings screen was opened
         */
        void onResult(boolean success);
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(ThemeManager.getInstance().getContext()).areNotificationsEnabled();
    }

    public static void showNotificationReminder(final Activity activity, String message, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    callback.onResult(true);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onResult(false))
                .show();
    }
}
