/*
 * Checks BaseActivity's shared behaviour through LoginActivity and AboutActivity. The first test
 * shows a loading dialog and hands a subscription to the screen, then checks that finish hides the
 * dialog and that running the rest of the lifecycle leaves the screen invisible and destroyed with
 * the subscription unsubscribed. The second compares the resolved colorPrimary with primary_blue
 * in day mode and with bg_night after setNightMode(true), then turns night mode off and refreshes
 * ThemeManager so later tests start in day mode.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.account.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.subscriptions.BooleanSubscription;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void screenShowsTitleAndLoadingDialogAndReleasesWhatItHeldOnDestroy() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = controller.get();
        // visibleTexts gathers the screen's shown texts; the login screen's title "登录" must be
        // among them.
        assertTrue(ProgramHost.visibleTexts(screen).contains("登录"));
        assertTrue(screen.isVisible());

        BooleanSubscription subscription = new BooleanSubscription();
        screen.addSubscription(subscription);
        screen.showDefaultLoadingDialog();
        assertTrue(screen.isLoadingShowing());
        // finish alone, with no lifecycle call yet, is what dismisses the loading dialog here.
        screen.finish();
        assertFalse(screen.isLoadingShowing());

        // Runs pause, stop and destroy in order so the screen's destroy step releases the
        // subscription added above.
        controller.pause().stop().destroy();
        assertFalse(screen.isVisible());
        assertTrue(screen.isDestroyed());
        assertTrue(subscription.isUnsubscribed());
    }

    @Test
    public void screensTakeTheDayOrNightThemeThatIsChosen() {
        assertEquals(color(R.color.primary_blue), primaryColor(Robolectric.buildActivity(AboutActivity.class).setup().get()));

        ThemeManager.getInstance().setNightMode(true);
        // The theme is read from a screen built after the switch; the first screen is not checked
        // again.
        assertEquals(color(R.color.bg_night), primaryColor(Robolectric.buildActivity(AboutActivity.class).setup().get()));

        ThemeManager.getInstance().setNightMode(false);
        // refresh after turning night mode off restores the day state for tests that run later.
        ThemeManager.getInstance().refresh();
        assertFalse(ThemeManager.getInstance().isNightMode());
    }

    private static int primaryColor(BaseActivity screen) {
        TypedValue value = new TypedValue();
        // resolveAttribute with true follows references, so data holds the colour value itself,
        // not a resource id.
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static int color(int res) {
        // getColor(int) resolves the colour from the application's resources, outside any screen's
        // theme.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getColor(res);
    }
}
