package com.sollenex.android.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;

/**
 * Facts about this build of the app: its version, the channel it was published through and
 * whether it runs against the test environment.
 */
public class AppInfo {

    private static final AppInfo instance = new AppInfo();

    private final ChannelInfo channelInfo = new ChannelInfo("official");

    public static AppInfo getInstance() {
        return instance;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public boolean isTestEnv() {
        return false;
    }

    /**
     * True while the app may not post (the server has stopped this version); never set here.
     */
    public boolean isBlocked() {
        return false;
    }

    public void enableDeveloperMode(Context context) {
        PreferenceHelper.putBoolean("developer_mode", true, context);
        ToastUtil.show("developer mode on");
    }

    public static class ChannelInfo {

        private final String channelId;

        ChannelInfo(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
