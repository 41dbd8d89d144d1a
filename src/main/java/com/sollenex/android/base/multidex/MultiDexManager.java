/*
 * Decides how the app installs its secondary dex files at startup. On API 14 through 20, when the
 * stored digest differs from the APK's current one, it launches the loading activity in a new
 * task. It then blocks the caller, polling the shared preferences until the loading process saves
 * the matching digest or 20 seconds pass, broadcasts a close request and installs MultiDex here
 * too. Other API levels install directly. The singleton caches the digest read from the APK
 * manifest.
 */
package com.sollenex.android.base.multidex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.sollenex.android.base.multidex.activity.DexLoadActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class MultiDexManager {

  private static MultiDexManager instance;

  /**
   * Set only from the manifest entry; the version-based fallback is recomputed on each call.
   */
  private String cachedDigest;

  private MultiDexManager() {
    // Hide
  }

  public synchronized static MultiDexManager getInstance() {
    if (instance == null) {
      instance = new MultiDexManager();
    }
    return instance;
  }

  /**
   * Tells startup code whether it runs in the loading activity's own process; the elapsed time is
   * only logged.
   */
  public boolean isDexProcess(Context context) {
    long start = System.currentTimeMillis();
    boolean isDex = isCurrentProcess(context, DexLoadActivity.class);
    Log.e("MultiDexMgr", "isDexProcess: " + (System.currentTimeMillis() - start));
    return isDex;
  }

  public void installIfNeeded(Context context) {
    if (needsLegacyDexLoad()) {
      if (!DexDigestStore.isDigestMatching(context, getDexDigest(context))) {
        startLoadActivity(context, true);
        waitForDexLoad(context);
      }
    } else {
      installMultiDex(context);
      return;
    }

    // Reached only on the legacy path, after the wait or at once when the digests already match,
    // so this process installs as well.
    installMultiDex(context);
  }

  private void installMultiDex(Context context) {
    long start = System.currentTimeMillis();
    MultiDex.install(context);
    Log.e("MultiDexMgr", "autoInstallDex: " + (System.currentTimeMillis() - start));
  }


  private void startLoadActivity(Context context, boolean isExecDex) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(context.getPackageName(), DexLoadActivity.class.getName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // true makes the activity run DexLoadTask instead of a short placeholder screen.
    intent.putExtra("EXTRA_TO_LOAD_DEX", isExecDex);
    context.startActivity(intent);
  }

  /**
   * True only when the target activity declares a process other than the app's main one and the
   * running process matching this pid has that name; any lookup failure or a null process list
   * gives false.
   */
  private boolean isCurrentProcess(Context context, Class<? extends Activity> aimClazz) {
    PackageManager pm = context.getPackageManager();
    PackageInfo pkgInfo;
    try {
      pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException ex) {
      return false;
    } catch (RuntimeException e) {
      return false;
    }

    String appPkgName = pkgInfo.applicationInfo.processName;
    ComponentName component = new ComponentName(context, aimClazz);
    ActivityInfo info;
    try {
      info = pm.getActivityInfo(component, 0);
    } catch (PackageManager.NameNotFoundException ex) {
      return false;
    }
    if (info.processName.equals(appPkgName)) {
      return false;
    }
    RunningAppProcessInfo currentProcess = null;
    int pid = android.os.Process.myPid();
    ActivityManager manager = (ActivityManager)
        context.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
    if (processList != null) {
      for (RunningAppProcessInfo process : processList) {
        if (process.pid == pid) {
          currentProcess = process;
          break;
        }
      }
    }
    return currentProcess != null && currentProcess.processName
        .equals(info.processName);
  }

  private boolean needsLegacyDexLoad() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
        && Build.VERSION.SDK_INT <= 20;
  }

  private void waitForDexLoad(Context context) {
    // A limit on elapsed time, not an absolute time: 20000 ms, so at 100 ms per sleep the store is
    // checked about 200 times.
    long deadline = TimeUnit.SECONDS.toMillis(20);
    long start = System.currentTimeMillis();
    String currentDigest = getDexDigest(context);
    while (!DexDigestStore.isDigestMatching(context, currentDigest)) {
      try {
        long now = System.currentTimeMillis();
        if (now - start >= deadline) {
          break;
        }
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    // Sent whether or not the digest arrived, so the loading activity always gets a close request.
    context.sendBroadcast(new Intent("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD"));
  }


  public String getDexDigest(Context context) {
    if (cachedDigest != null && !cachedDigest.equals("")) return cachedDigest;
    String sourceDir = context.getApplicationInfo().sourceDir;
    JarFile jarFile = null;
    try {
      jarFile = new JarFile(sourceDir);
      Manifest manifest = jarFile.getManifest();
      // Takes the first non-empty attribute recorded for classes2.dex in the APK manifest. A
      // missing manifest or entry throws inside the try and falls through to the fallback.
      Attributes attributes = manifest.getEntries().get("classes2.dex");
      for (Object m : attributes.values()) {
        String digest = m.toString();
        if (digest != null && !digest.equals("")) {
          cachedDigest = digest;
          return digest;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (jarFile != null) {
        try {
          jarFile.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    String digestDefault = "SHA1DigestDefault";
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi;
      pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

      // Fallback joins package name, version name and version code, e.g. a.b with 1.2 and 5 gives
      // a.b1.25.
      digestDefault = pi.applicationInfo.packageName + pi.versionName + pi.versionCode;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return digestDefault;

  }

}
