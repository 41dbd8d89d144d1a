package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;

import com.sollenex.android.base.multidex.MultiDexManager;
import com.sollenex.android.base.preferences.PreferenceInitializer;

/**
 * The application. Installs the secondary dexes (but in the dex-loading process), hands the
 * life cycle to AppDelegateHolder's delegate, and sets up preferences, theme, session and the
 * HTTP stack before any screen starts.
 */
public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        if (!MultiDexManager.getInstance().isDexProcess(base)) {
            MultiDexManager.getInstance().installIfNeeded(base);
        }
        AppDelegateHolder.getInstance().getAppLifecycle().onContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (MultiDexManager.getInstance().isDexProcess(this)) {
            return;
        }
        PreferenceInitializer.getInstance().init(this);
        AppDelegateHolder.getInstance().getAppLifecycle().onApplicationCreate(this);
    }
}
