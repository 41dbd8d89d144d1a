/*
 * Checks that tapping the retweeted user's name on a relay card opens nothing when that user has
 * no id and no "(symbol)" in the name. It builds a status whose retweeted status carries only that
 * user and an empty prepared-show object. It binds the status to a StatusCardRelay on a real
 * BaseActivity, then taps the shown name and expects no started activity.
 */
package com.sollenex.android.status.ui.view;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusCardRelayTest {

    @Test
    public void nameOfAnIdZeroUserWithoutSymbolOpensNothing() throws Exception {
        // the app's screens start the image loader that the card draws the avatar with
        Activity timeline = Robolectric.buildActivity(BaseActivity.class).setup().get();
        User user = new User();
        // a user without an id whose name holds no "(symbol)"
        user.setScreenName("market_desk");
        Status retweeted = new Status();
        retweeted.setUser(user);
        // Gives the retweeted status an empty prepared-show object so that binding has one to
        // read.
        retweeted.setPreparedShowObj(new Status.PreparedShowObj());
        Status status = new Status();
        status.setRetweetedStatus(retweeted);
        StatusCardRelay view = new StatusCardRelay(timeline);
        // Binds the outer status, which carries no user of its own, so the only name on the card
        // is the retweeted user's.
        view.bindStatus(timeline, status, "", 1, 0, 0);
        timeline.setContentView(view);
        // `waitFor` returns the view showing the name once it is drawn. The tap must start no
        // activity, since the user has no id to open.
        ProgramHost.tap(ProgramHost.waitFor(timeline, "market_desk"));
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }
}
