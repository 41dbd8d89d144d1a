package com.sollenex.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sollenex.android.base.preferences.PreferenceHelper;

import java.lang.ref.WeakReference;

/**
 * Holds the app context, the day or night theme choice (kept in the default preferences) and
 * whether the app is in the foreground, which it follows through the activity life cycle.
 */
public class ThemeManager implements Application.ActivityLifecycleCallbacks {

    // The screens that switch the theme keep it as 0 or 1 under R.string.key_night_mode.
    private static final String KEY_NIGHT_MODE = "key_night_mode";

    private static ThemeManager instance;

    private boolean nightMode;
    private boolean appActive;
    private boolean watching;
    private int startedActivities;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * The first call once the application exists starts following its activities.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
            instance.refresh();
        }
        AppContext app = AppContext.getInstance();
        if (!instance.watching && app != null) {
            instance.watching = true;
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ThemeManager get() {
        return getInstance();
    }

    public Context getContext() {
        AppContext app = AppContext.getInstance();
        return app == null ? null : app.getApplicationContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    public Context getApplicationContext() {
        return getContext();
    }

    public Context getPreferenceScope() {
        return getContext();
    }

    public Context getPrefsName() {
        return getContext();
    }

    /**
     * The activity on top, or the app context when none is alive.
     */
    public Context getCurrentContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : getContext();
    }

    public Context getActivityContext() {
        return getCurrentContext();
    }

    /**
     * Reads the theme choice again from the preferences.
     */
    public void refresh() {
        Context context = getContext();
        if (context != null) {
            nightMode = PreferenceHelper.getInt(KEY_NIGHT_MODE, 0, context) != 0;
        }
    }

    /**
     * The theme choice that the preferences hold now (a screen that switches it writes only the
     * preference).
     */
    public boolean isNightMode() {
        refresh();
        return nightMode;
    }

    public boolean isNightTheme() {
        return isNightMode();
    }

    public boolean isDarkTheme() {
        return isNightMode();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        Context context = getContext();
        if (context != null) {
            PreferenceHelper.putInt(KEY_NIGHT_MODE, nightMode ? 1 : 0, context);
        }
    }

    public int getScreenWidth() {
        Context context = getContext();
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isAppActive() {
        return appActive;
    }

    public void setAppActive(boolean appActive) {
        this.appActive = appActive;
    }

    public boolean isUserOnline() {
        return appActive;
    }

    /**
     * Messages that arrive while the user has the app open count as read.
     */
    public boolean shouldAutoRead() {
        return appActive;
    }

    public boolean isPushEnabled() {
        return appActive;
    }

    public boolean isSessionEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        appActive = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities <= 0) {
            startedActivities = 0;
            appActive = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }
}
