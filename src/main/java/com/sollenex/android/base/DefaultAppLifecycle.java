/*
 * Supplies the no-op AppLifecycle that AppDelegateHolder installs by default; both callbacks
 * ignore their argument.
 */
package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;

public class DefaultAppLifecycle implements AppDelegateHolder.AppLifecycle {

    @Override
    public void onContextAttached(Context context) {

    }

    @Override
    public void onApplicationCreate(Application application) {
    }

}
