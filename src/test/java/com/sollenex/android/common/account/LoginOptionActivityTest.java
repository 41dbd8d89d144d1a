/*
 * Checks that the app's timed background syncs, fired 5 s and 10 s after the main screen starts,
 * do nothing while the login options screen is open and run once it closes. The test launches
 * MainActivity through ProgramHost and hooks a listener onto the Volley RequestQueue inside
 * FoundationHttp, which records the URL of every finished request. It opens the login screen from
 * the profile tab, recreates it in landscape and advances the main looper's clock past both waves.
 * Only after the screen is backed out of and destroyed must the deferred requests appear.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.android.volley.RequestQueue;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.foundation.FoundationHttp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginOptionActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void leavingTheLoginScreenAtOnceLetsTheStartsLaterSyncsRun() throws Exception {
        MainActivity main = (MainActivity) ProgramHost.run(ProgramHost.launcherIntent(), 1000);
        // Synchronized because both the queue's finished-request callback and the test's polling
        // lambdas touch the list.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // The queue is read from the private field "requestQueue" by reflection, so renaming that
        // field breaks this test at run time.
        RequestQueue queue = ReflectionHelpers.getField(FoundationHttp.getInstance().getHttpClient(), "requestQueue");
        queue.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> asked.add(request.getUrl()));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my_profile_tag");
        // Runs the tab switch's queued work so that the profile tab's login link is laid out
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        ActivityController<LoginOptionActivity> screen = Robolectric.buildActivity(LoginOptionActivity.class, login).setup();
        // turned to landscape, the screen is made again and the login stays under way
        RuntimeEnvironment.setQualifiers("+land");
        // Recreating runs the whole lifecycle again, which tests that the login-under-way state
        // survives a configuration change.
        screen.recreate();
        // the start's 5 s and 10 s waves come due while the login is under way: they ask for nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ProgramHost.waitUntil(ProgramHost::settled);
        // The URL list is the failure message, so a failure shows which requests were made.
        assertFalse(asked.toString(), asked.toString().contains("/friendship/groups") || asked.toString().contains("/cube/rank_filter"));

        screen.get().onBackPressed();
        // Pausing, stopping and destroying the screen ends the login, and the deferred waves may
        // run only after that.
        screen.pause().stop().destroy();
        // the 5 s wave asks for the friendship groups and trade settings, the 10 s wave for the cube rank filter
        ProgramHost.waitUntil(() -> List.of("/friendship/groups", "/trade/settings", "/cube/rank_filter").stream().allMatch(asked.toString()::contains));
        assertTrue(asked.toString(), asked.toString().contains("/friendship/groups"));
        assertTrue(asked.toString().contains("/trade/settings"));
        assertTrue(asked.toString().contains("/cube/rank_filter"));
    }
}
