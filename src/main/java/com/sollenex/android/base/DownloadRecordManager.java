package com.sollenex.android.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.AppUpdateManager;
import com.sollenex.android.base.util.ToastUtil;

/**
 * Remembers the update packages the user downloaded, and checks for a newer version.
 */
public class DownloadRecordManager {

    private static final String KEY_RECORDS = "download_records";

    private static final DownloadRecordManager instance = new DownloadRecordManager();

    public static DownloadRecordManager getInstance() {
        return instance;
    }

    public void addRecord(String filename) {
        Context context = ThemeManager.getInstance().getContext();
        String records = PreferenceHelper.getString2(KEY_RECORDS, "", context);
        PreferenceHelper.putString2(KEY_RECORDS, TextUtils.isEmpty(records) ? filename : records + "," + filename, context);
    }

    /**
     * Asks for the update dialog; with showTip the user hears when there is no newer version.
     */
    public void checkUpdate(Activity activity, boolean showTip) {
        AppUpdateManager.getInstance().fetchUpdateDialog();
        if (showTip && TextUtils.isEmpty(AppUpdateManager.getInstance().getUpdateDownloadUrl())) {
            ToastUtil.show(R.string.already_latest_version);
        }
    }

    public void open(Activity activity, boolean showTip) {
        checkUpdate(activity, showTip);
    }
}
