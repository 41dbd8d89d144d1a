package com.sollenex.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.RequestQueue;
import com.sollenex.android.base.AppContext;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.AppUpdateManager;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.foundation.FoundationHttp;
import com.sollenex.android.trade.TradeAccountManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The application under the tests (robolectric.properties): AppContext, which after each test ends what
 * a process's end ends on a device: the screens the test left open, the message service and the request
 * queue, the io worker's tasks (queued and running), and the app's singletons and session state (PROCESS_STATE;
 * the update manager as the next test begins), so that the next test starts as a new process does. All tests
 * share one JVM, so otherwise their timers, polls, threads and state (the first test's Application, the user,
 * the privileges) go on through every later test.
 */
public class TestAppContext extends AppContext implements TestLifecycleApplication, Application.ActivityLifecycleCallbacks {

    /**
     * What a process's end resets, as "class#field": a singleton, cache or lazily loaded list is dropped (null),
     * a flag cleared (false), a final list emptied; each is made again, from the new Application, on its next use.
     */
    private static final String[] PROCESS_STATE = {
        "com.sollenex.android.base.ThemeManager#instance",
        "com.sollenex.android.base.UserSession#instance",
        "com.sollenex.android.base.UserSession#loggingIn",
        "com.sollenex.android.base.UserSession#newRegistration",
        "com.sollenex.android.base.UserSession#agreementPending",
        "com.sollenex.android.base.ApiSession#instance",
        "com.sollenex.android.base.ApiSession#initialized",
        "com.sollenex.android.base.preferences.UserInfoPreferences#preferences",
        "com.sollenex.android.stock.chart.PrivilegeManager#instance",
        "com.sollenex.android.stock.chart.StockTradeBrokerManager#instance",
        "com.sollenex.android.stock.chart.AlgorithmSettingsManager#instance",
        "com.sollenex.android.v2.base.api.UserStore#instance",
        "com.sollenex.android.v2.base.api.StatusStore#instance",
        "com.sollenex.android.v2.base.api.TalkStore#instance",
        "com.sollenex.android.v2.base.api.DraftStore#instance",
        "com.sollenex.android.v2.base.api.BizMessageStore#instance",
        "com.sollenex.android.v2.base.api.IMGroupStore#instance",
        "com.sollenex.android.v2.base.http.HttpClientManager#instance",
        "com.sollenex.android.v2.base.push.PushManager#instance",
        "com.sollenex.android.message.TalkManager#instance",
        "com.sollenex.android.common.search.SearchHistoryManager#instance",
        "com.sollenex.android.community.RecentMentionCache#instance",
        "com.sollenex.android.trade.TradeAccountManager#accounts",
        "com.sollenex.android.trade.TradeAccountManager#logonAccounts",
        "com.sollenex.android.trade.TradeAccountManager#defaultAid",
        "com.sollenex.android.trade.TradeRedDotManager#redDotCache",
        "com.sollenex.android.trade.TradeActionConfigs#actionConfigCache",
        "com.sollenex.android.trade.TraderConfig#tokenExpiresConfigs",
        "com.sollenex.android.trade.TraderConfig#entryTipsTypeConfigs",
        "com.sollenex.android.trade.TraderConfig#entryTipsIntervalConfigs",
        "android.support.v4.content.LocalBroadcastManager#mInstance",
        "org.greenrobot.eventbus.EventBus#defaultInstance",
    };

    static {
        // a screen's bindService makes the service from the manifest on its first bind, shares it among the screens
        // that bind it and ends it when the last lets go, as a device does (Robolectric's RealBoundServices)
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void beforeTest(Method method) {
        // the update manager's holder is final: the instance that it holds takes the fields of one made now, from
        // this test's Application, as a new process makes it
        AppUpdateManager held = AppUpdateManager.getInstance();
        AppUpdateManager made = ReflectionHelpers.callConstructor(AppUpdateManager.class);
        for (Field field : AppUpdateManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                ReflectionHelpers.setField(held, field.getName(), ReflectionHelpers.getField(made, field.getName()));
            }
        }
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
        // the services bound now, ended below once their screens are closed (the last unbind's end is only posted)
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<?, ?> records = ReflectionHelpers.getField(bound, "records");
        List<Object> services = new ArrayList<>(records.values());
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
        for (Object service : services) {
            if (ReflectionHelpers.getField(service, "service") != null) {
                ReflectionHelpers.callInstanceMethod(service, "unbindAndDestroy");
            }
        }
        records.clear();
        ReflectionHelpers.<Map<?, ?>>getField(bound, "recordsByConnection").clear();
        ThreadPoolExecutor io = (ThreadPoolExecutor) ThreadUtils.executor;
        for (long end = System.currentTimeMillis() + ProgramHost.BOUND; io.getCompletedTaskCount() < io.getTaskCount() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        for (String entry : PROCESS_STATE) {
            reset(entry.substring(0, entry.indexOf('#')), entry.substring(entry.indexOf('#') + 1));
        }
        UserSession.sessionFlag = true;
        // a new process's unread count starts at 0 (its subject is final, so it is handed 0)
        RxEvents.unreadCountSubject.onNext(0);
        // a new process starts with an empty list of simulate accounts
        TradeAccountManager.setSimulateAccounts(null);
    }

    private void reset(String className, String name) {
        try {
            Field field = Class.forName(className, false, TestAppContext.class.getClassLoader()).getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (Modifier.isFinal(field.getModifiers())) {
                ((Collection<?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "#" + name, e);
        }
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
