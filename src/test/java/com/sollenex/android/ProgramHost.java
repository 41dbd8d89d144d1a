package com.sollenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.foundation.FoundationHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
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

    /** How long a wait for what a screen shows may last (ms): a loaded machine is slow. */
    public static final long BOUND = 30000;

    /** How long nothing may be under way before the screens count as settled (ms). */
    private static final long QUIET = 500;

    private static ApiStandInServer server;
    private static MessageStandInServer messageServer;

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

    /** The rule that seed.json gives a path, to put back a rule that a test set. */
    public static String seedRoute(String path) throws Exception {
        try (Reader seed = new InputStreamReader(ProgramHost.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(seed).getAsJsonObject().getAsJsonObject("routes").get(path).toString();
        }
    }

    /** The launcher activity that the manifest names. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /**
     * Starts the intent's activity, then each activity it starts in turn, for at least the given time and
     * then until the answers that the screens asked for have come (no request under way and no screen
     * started for a short while), within BOUND more.
     */
    @SuppressWarnings("unchecked")
    public static Activity run(Intent intent, long millis) throws Exception {
        if (!firstRun) {
            PreferenceHelper.putBoolean("first_show_interest", false, RuntimeEnvironment.getApplication());
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity current = Robolectric.buildActivity(type, intent).setup().get();
        long start = System.currentTimeMillis();
        long last = start;
        long busy = start;
        while (System.currentTimeMillis() < start + millis || System.currentTimeMillis() < busy + QUIET) {
            if (System.currentTimeMillis() > start + millis + BOUND) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(type, next).setup().get();
                busy = System.currentTimeMillis();
                continue;
            }
            if (!settled()) {
                busy = System.currentTimeMillis();
            }
            Thread.sleep(20);
            last = pass(last);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Whether the app has no request under way on its queue and no task given to its io worker left to run. */
    public static boolean settled() {
        Object client = ReflectionHelpers.getField(FoundationHttp.getInstance(), "httpClient");
        Object queue = client == null ? null : ReflectionHelpers.getField(client, "requestQueue");
        if (queue != null) {
            Collection<?> requests = ReflectionHelpers.getField(queue, "mCurrentRequests");
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    return false;
                }
            }
        }
        ThreadPoolExecutor io = (ThreadPoolExecutor) ThreadUtils.executor;
        return io.getCompletedTaskCount() >= io.getTaskCount();
    }

    /** Runs the main looper with its clock moved on by the real time since the given one; the time now. */
    private static long pass(long last) {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(now - last, 0)));
        return now;
    }

    /** Lets answers arrive and runs what they post, for the given time, the screens' clock passing with it. */
    public static void idle(long millis) throws Exception {
        waitUntil(() -> false, millis);
    }

    /**
     * Lets answers arrive and runs what they post, the screens' clock passing as real time passes, until
     * the condition holds or the bound (ms) has passed; tells whether it holds.
     */
    public static boolean waitUntil(Condition condition, long bound) throws Exception {
        long end = System.currentTimeMillis() + bound;
        long last = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.holds()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
            last = pass(last);
        }
        return true;
    }

    /** As waitUntil, within BOUND. */
    public static boolean waitUntil(Condition condition) throws Exception {
        return waitUntil(condition, BOUND);
    }

    /** What a wait waits for; it may read the stand-in server. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits, within BOUND, until the activity shows the text; the view that shows it, or null. */
    public static View waitFor(Activity activity, String text) throws Exception {
        waitUntil(() -> findText(activity.getWindow().getDecorView(), text) != null, BOUND);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The texts of the text views that are shown, each with a width and a height. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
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

    /**
     * Clicks the text (or the nearest clickable view holding it) once it is shown, within BOUND, and lets the
     * answers arrive: for a second at least, then until no request is under way for a short while, within BOUND.
     */
    public static void clickText(Activity activity, String text) throws Exception {
        View view = waitFor(activity, text);
        if (view == null) {
            throw new AssertionError("not shown within " + BOUND + " ms: " + text);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Touches the view's centre through its window, as a finger does (the touch goes to whatever the window shows
     * there), once the view is laid out at a size and inside the window, and lets the answers arrive as clickText does.
     */
    public static void tap(View view) throws Exception {
        int[] at = new int[2];
        View root = view.getRootView();
        Condition reached = () -> {
            view.getLocationInWindow(at);
            return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                    && at[1] + view.getHeight() / 2 < root.getHeight() && at[0] + view.getWidth() / 2 < root.getWidth();
        };
        if (!waitUntil(reached)) {
            throw new AssertionError("no finger reaches " + view + " at " + at[0] + "," + at[1] + ", " + view.getWidth() + "x" + view.getHeight());
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags a finger through the window from the view's centre by dy px (down, ten moves, up), and lets the answers arrive as tap does. */
    public static void drag(View view, float dy) throws Exception {
        drag(view, 0, dy);
    }

    /** As drag, the finger moving dx px sideways too. */
    public static void drag(View view, float dx, float dy) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Lets the answers arrive: for a second at least, then until no request is under way for a short while, within BOUND. */
    private static void settle() throws Exception {
        long start = System.currentTimeMillis();
        long[] busy = {start};
        waitUntil(() -> {
            if (!settled()) {
                busy[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() >= Math.max(start + 1000, busy[0] + QUIET);
        });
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
