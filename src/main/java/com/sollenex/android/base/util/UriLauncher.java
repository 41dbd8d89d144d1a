/*
 * Launches another app from a URI string through the application context, in one of three modes
 * chosen by from. It returns true when an activity was started or the mode is unknown, and false
 * when nothing on the device resolves.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sollenex.android.base.ThemeManager;

import java.util.List;
import java.util.Set;

public class UriLauncher {

    public static boolean openUri(String uri, int from) {
        Context context = ThemeManager.getInstance().getAppContext();
        // Mode 1 treats the URI scheme as a package name and opens that package's launch activity,
        // copying each query parameter in as a string extra.
        if (from == 1) {
            Uri parsedUri = Uri.parse(uri);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(parsedUri.getScheme());
            if (intent != null) {
                Set<String> set = parsedUri.getQueryParameterNames();
                for (String key : set) {
                    String value = parsedUri.getQueryParameter(key);
                    intent.putExtra(key, value);
                }
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here is
                // the application context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

        } else if (from == 2) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(Uri.parse(uri));
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                context.startActivity(it);
                return true;
            }
        } else if (from == 3) {
            Uri parsedUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //向intent中添加与appName相关信息
            intent.setData(Uri.parse(parsedUri.getScheme() + "://"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                Set<String> set = parsedUri.getQueryParameterNames();
                for (String key : set) {
                    String value = parsedUri.getQueryParameter(key);
                    intent.putExtra(key, value);
                }
                context.startActivity(intent);
                return true;
            }

        } else {
            ToastUtil.show("该版本不支持，请更新示例客户端");
            return true;
        }
        return false;
    }

}
