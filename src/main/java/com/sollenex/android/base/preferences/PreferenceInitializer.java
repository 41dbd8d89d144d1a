/*
 * Hands the application context, through one eagerly created instance, to each preference class
 * that keeps a static appContext.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;

/**
 * 初始化各preferences使用的Context
 */
public class PreferenceInitializer {

    private static PreferenceInitializer instance;

    static {
        instance = new PreferenceInitializer();
    }

    public static PreferenceInitializer getInstance( ) {
        return instance;
    }

    private PreferenceInitializer ( ) {
    }

    /**
     * Call this before any null-context lookup in PrivilegePreferences and before the first
     * UserInfoPreferences access; storing the application context keeps the static fields from
     * holding a short-lived Activity.
     */
    public void init(Context context) {
        PrivilegePreferences.appContext = context.getApplicationContext();
        PreferenceHelper.appContext = context.getApplicationContext();
        UserInfoPreferences.appContext = context.getApplicationContext();
    }
}
