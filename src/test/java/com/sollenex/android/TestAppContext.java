package com.sollenex.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.RequestQueue;
import com.sollenex.android.base.AppContext;
import com.sollenex.android.foundation.FoundationHttp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The application under the tests (robolectric.properties): AppContext, which after each test ends what
 * a process's end ends on a device: the screens the test left open, the message service and the request
 * queue. All tests share one JVM, so otherwise their timers, polls and threads go on through every later test.
 */
public class TestAppContext extends AppContext implements TestLifecycleApplication, Application.ActivityLifecycleCallbacks {

    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // answers still under way are dropped first, as a process's end drops them: none reaches a closed screen
        Object client = ReflectionHelpers.getField(FoundationHttp.getInstance(), "httpClient");
        if (client != null) {
            RequestQueue queue = ReflectionHelpers.getField(client, "requestQueue");
            queue.cancelAll(request -> true);
            queue.stop();
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = ReflectionHelpers.getField(Shadow.extract(open.get(i)), "controller");
            try {
                if (controller != null) {
                    controller.close();
                }
            } catch (RuntimeException | LinkageError ignored) {
                // a screen that fails on its way down is still gone
            }
        }
        open.clear();
        ProgramHost.destroyServices();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        open.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        open.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
