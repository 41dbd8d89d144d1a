/*
 * Runs the MultiDex install off the main thread for the loading screen, then saves the current dex
 * digest, which is the signal the waiting process polls for. The activity is held weakly so a
 * running task does not keep it alive. If it is gone, neither the install nor the digest save
 * happens.
 */
package com.sollenex.android.base.multidex;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.sollenex.android.base.multidex.activity.DexLoadActivity;

import java.lang.ref.WeakReference;

public class DexLoadTask extends AsyncTask<Object, Integer, Boolean> {

    private WeakReference<DexLoadActivity> activityRef;
    private long loadStartMillis;

    public DexLoadTask(DexLoadActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Start time for the load-duration log written in finishLoad.
        loadStartMillis = System.currentTimeMillis();
    }

    /**
     * 加载Dex文件任务
     *
     * @param params 任务参数
     * @return 返回true，表示完成加载任务
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        Activity activity = activityRef.get();
        if (activity != null) {
            MultiDex.install(activity.getApplicationContext());
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishLoad(result);
    }

    protected void finishLoad(Boolean result) {
        super.onPostExecute(result);
        Activity activity = activityRef.get();
        Log.e("WelcomeActivity", "load time=" + (System.currentTimeMillis() - loadStartMillis));

        if (activity != null) {
            Context appContext = activity.getApplicationContext();
            // Saving the digest lets waitForDexLoad in the other process stop polling before its
            // 20-second limit.
            DexDigestStore.saveDigest(appContext, MultiDexManager.getInstance().getDexDigest(appContext));
        }
    }
}
