package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.multidex.MultiDexManager;
import com.sollenex.android.base.preferences.PreferenceInitializer;
import com.sollenex.android.foundation.FoundationHttp;
import com.sollenex.android.trade.UpdateBrokersBroadcastReceiver;
import com.sollenex.android.trade.UpdateSimulateAccountBroadcastReceiver;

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
        ThemeManager.getInstance();
        FoundationHttp.getInstance().init(this, getApiBase());
        registerAccountReceivers();
        AppDelegateHolder.getInstance().getAppLifecycle().onApplicationCreate(this);
    }

    /** The broker and simulated account lists refresh on these local broadcasts. */
    private void registerAccountReceivers() {
        IntentFilter brokers = new IntentFilter("com.sollenex.android.action.updateBrokerList");
        brokers.addAction("com.sollenex.android.action.addSDKTradeAccount");
        brokers.addAction("com.sollenex.android.action.removeSDKTradeAccount");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(new UpdateBrokersBroadcastReceiver(), brokers);
        manager.registerReceiver(new UpdateSimulateAccountBroadcastReceiver(),
                new IntentFilter("com.sollenex.android.action.updateSimulateAccountList"));
    }

    /** The API host: the api_base setting, which the host may override with -Dsollenex.api.base. */
    private String getApiBase() {
        return System.getProperty("sollenex.api.base", getString(R.string.api_base));
    }
}
