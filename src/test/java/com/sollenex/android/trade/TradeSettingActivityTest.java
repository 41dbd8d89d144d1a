/*
 * Builds the trade settings activity and checks that its rows are laid out. It then taps the
 * pattern-lock switch with raw touch events and expects a pattern-setup screen to be started for
 * result while the switch stays off. Only after that request is answered with RESULT_OK and the
 * main looper is idled must the switch be on and the update row visible.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeSettingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** Every row shows; turning the pattern lock on opens the pattern setup; a saved pattern turns the switch on. */
    @Test
    public void patternSwitchTurnsOnAfterSetup() {
        Activity activity = Robolectric.buildActivity(TradeSettingActivity.class).setup().get();
        CompoundButton lock = (CompoundButton) activity.findViewById(R.id.setting_pattern_lock_switch);
        assertFalse(lock.isChecked());
        // A height above zero shows the switch was measured and laid out, not only inflated. The
        // visible texts are the failure message, so a failure shows what was on screen.
        assertTrue(ProgramHost.visibleTexts(activity).toString(), lock.getHeight() > 0
                && ProgramHost.visibleTexts(activity).containsAll(List.of("手势密码", "券商管理")));

        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP at (1, 1) go through the switch's own touch handling, as a finger
        // would. The two events share one time, so the press has no duration.
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Takes the intent the activity started for result; the same intent is handed back so the
        // result matches that request.
        Intent setup = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse("the switch does not flip by itself", lock.isChecked());

        shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, null);
        // Runs any work that the result handling posted to the main looper before the switch and
        // the update row are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_pattern_lock_update).getVisibility());
    }
}
