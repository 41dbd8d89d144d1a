/*
 * Stores, per app version, the dex digest saved after a secondary-dex install, so callers can tell
 * whether the current APK's dex was already loaded. Both methods use one preferences file named
 * from the package and version name, under the key dex2-SHA1-Digest. Multi-process mode lets a
 * write from the loading process be read by another.
 */
package com.sollenex.android.base.multidex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DexDigestStore {

    public static boolean isDigestMatching(Context context, String digest) {
        SharedPreferences preferences = context.getSharedPreferences(getVersionKey(context), Context.MODE_MULTI_PROCESS);
        String previousDigest = preferences.getString("dex2-SHA1-Digest", "");

        return digest.equals(previousDigest);
    }


    @SuppressLint("CommitPrefEdits")
    public static void saveDigest(Context context, String digest) {
        SharedPreferences preferences = context.getSharedPreferences(getVersionKey(context), Context.MODE_MULTI_PROCESS);

        // commit writes synchronously, so the value is on disk before the loading task finishes
        // and a polling process can read it.
        preferences.edit().putString("dex2-SHA1-Digest", digest).commit();
    }

    public static String getVersionKey(Context context) {
        PackageInfo info = getPackageInfo(context);

        return context.getPackageName() + "." + info.versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an empty PackageInfo is used, whose versionName is null, so the
            // key ends in the text null instead of throwing.
            pi = new PackageInfo();
        }
        return pi;
    }
}
