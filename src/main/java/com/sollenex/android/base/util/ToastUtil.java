package com.sollenex.android.base.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.community.model.BizMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Short messages for the user, and the text that an error shows.
 */
public class ToastUtil {

    /**
     * The id of the chat notification last posted.
     */
    public static final AtomicInteger notificationId = new AtomicInteger(-1);

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        Context context = ThemeManager.getInstance().getContext();
        if (context != null) {
            show(context.getString(resId));
        }
    }

    private static void show(String message, int duration) {
        Context context = ThemeManager.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    public static void showLongToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showText(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    /**
     * The error's own message, or the generic network error when it has none.
     */
    public static String getErrorMessage(Throwable e) {
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        Context context = ThemeManager.getInstance().getContext();
        return context == null ? "" : context.getString(R.string.network_error);
    }

    public static void show(Throwable e) {
        showError(e);
    }

    public static void showError(Throwable e) {
        Logger2.warnThrowable("ToastUtil", e);
        show(getErrorMessage(e));
    }

    /**
     * @param showMessage false logs the error without telling the user
     */
    public static void showError(Throwable e, boolean showMessage) {
        if (showMessage) {
            showError(e);
        } else {
            Logger2.warnThrowable("ToastUtil", e);
        }
    }

    public static void showExceptionMessage(Throwable e, boolean showMessage) {
        showError(e, showMessage);
    }

    public static void handleError(Throwable e) {
        showError(e);
    }

    public static void showApiError(Throwable e, boolean showMessage) {
        showError(e, showMessage);
    }

    public static void showException(Throwable e) {
        showError(e);
    }

    public static void handleException(Throwable e) {
        showError(e);
    }

    /**
     * Posts a chat message to the notification bar, under the id of its talk; a tap opens the app.
     */
    public static void showMessageNotification(Context context, BizMessage message, boolean sound) {
        if (context == null || message == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = sound ? "messages" : "messages_silent";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                notificationChannel.setSound(null, null);
            }
            manager.createNotificationChannel(notificationChannel);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(TextUtils.isEmpty(message.getSummary()) ? message.getText() : message.getSummary())
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (sound) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        int id = (int) message.getTaldId();
        notificationId.set(id);
        manager.notify(id, builder.build());
    }

    /**
     * Only the latest message of the list is shown.
     */
    public static void showMessagesNotification(Context context, List<BizMessage> messages, boolean sound) {
        if (messages != null && !messages.isEmpty()) {
            showMessageNotification(context, messages.get(messages.size() - 1), sound);
        }
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Throwable e) {
        showError(e);
    }

    public static void show(Throwable e, boolean showMessage) {
        showError(e, showMessage);
    }

    public static void showException(Throwable e, boolean showMessage) {
        showError(e, showMessage);
    }
}
