package com.sollenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.message.client.MessageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.ApiStandInServer;
import stubs.server.MessageStandInServer;

/**
 * Does the host's part under Robolectric: runs the stand-in API and message servers on loopback and
 * points the app's hosts at them (the system properties that the Application and MessageService
 * read), starts activities as the system would and follows the ones they start, and lets the main
 * looper run while answers arrive.
 */
public final class ProgramHost {

    /**
     * Whether the program starts as on a new device, where a new user is first offered the
     * interest screen; otherwise (the default, or -Dfirst_run=false) as for a user who has been
     * through it.
     */
    public static boolean firstRun = Boolean.getBoolean("first_run");

    private static ApiStandInServer server;
    private static MessageStandInServer messageServer;
    private static final List<ServiceController<MessageService>> services = new ArrayList<>();

    private ProgramHost() {
    }

    /**
     * Starts the stand-in servers once; call before the Application is created (e.g. @BeforeClass).
     * Each Robolectric sandbox holds its own servers while the system properties are the JVM's, so
     * every call points the app at this sandbox's servers again.
     */
    public static synchronized void startServer() throws java.io.IOException {
        if (server == null) {
            server = ApiStandInServer.start(0);
            messageServer = MessageStandInServer.start(0);
            server.setLocalFirst(ProgramHost::awaitLocalWork);
        }
        System.setProperty("sollenex.api.base", "http://127.0.0.1:" + server.port());
        System.setProperty("message.host", "127.0.0.1");
        System.setProperty("message.port", String.valueOf(messageServer.port()));
    }

    /**
     * Waits (on the stand-in's thread) until the app's own work that was under way when a request came
     * has ended: what the io worker had been given, and the main looper's next frame, as a device ends
     * both before a network answer comes.
     */
    private static void awaitLocalWork() {
        ThreadPoolExecutor io = (ThreadPoolExecutor) ThreadUtils.executor;
        long given = io.getTaskCount();
        long frame = SystemClock.uptimeMillis() + ShadowChoreographer.getFrameDelay().toMillis();
        try {
            while (io.getCompletedTaskCount() < given || SystemClock.uptimeMillis() <= frame) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static ApiStandInServer server() {
        return server;
    }

    /** The launcher activity that the manifest names. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /** Starts the intent's activity, then each activity it starts in turn, for up to the given time. */
    @SuppressWarnings("unchecked")
    public static Activity run(Intent intent, long millis) throws Exception {
        bindMessageService();
        if (!firstRun) {
            PreferenceHelper.putBoolean2("first_show_interest", false, RuntimeEnvironment.getApplication());
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity current = Robolectric.buildActivity(type, intent).setup().get();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(type, next).setup().get();
                continue;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Lets answers arrive and runs what they post, for the given time. */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the system would, hands the screens that bind MessageService the service's binder. */
    public static void bindMessageService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class),
                start(Robolectric.buildService(MessageService.class, intent)).onBind(intent));
    }

    private static MessageService start(ServiceController<MessageService> service) {
        services.add(service);
        return service.create().get();
    }

    /** Ends the message services that the test started, as the system does when the process ends. */
    static void destroyServices() {
        for (ServiceController<MessageService> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** The texts of the text views that are shown. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clicks the shown text (or the nearest clickable view holding it) and lets the answers arrive. */
    public static void clickText(Activity activity, String text) throws Exception {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text view whose whole text is the given text, shown or not. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
