/*
 * Eagerly creates a single holder whose private constructor puts a DefaultAppLifecycle into a
 * static field, so getAppLifecycle returns that default object from class load onward.
 */
package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;

public class AppDelegateHolder {
    private static final AppDelegateHolder instance = new AppDelegateHolder();
    private static AppLifecycle appLifecycle;

    private AppDelegateHolder() {
        appLifecycle = createDefaultLifecycle();
    }

    public static AppDelegateHolder getInstance() {
        return instance;
    }

    public AppLifecycle getAppLifecycle() {
        return appLifecycle;
    }

    private AppLifecycle createDefaultLifecycle() {
        return new DefaultAppLifecycle();
    }

    /**
     * Callbacks for the application's context attachment and creation steps.
     */
    public interface AppLifecycle {
        void onContextAttached(Context context);

        void onApplicationCreate(Application application);
    }

}
